-- The rows a fresh model needs; put in when the model has no schema row yet.
INSERT INTO XmSchema (id, schemaVersion, maintenance) VALUES (1, '5.0.k', false);
