-- The rows a fresh model needs; put in when the model has no schema row yet.
INSERT INTO XmSchema (id, schemaVersion, maintenance) VALUES (1, '5.0.k', false);
-- The user of a first login.
INSERT INTO XmAuthUser (kind, id, name, domain, unlimitedRights) VALUES ('U', 1, 'admin', 'exam', true);
