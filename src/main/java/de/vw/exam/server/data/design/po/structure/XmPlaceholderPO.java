package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a placeholder version.
 */
@Entity
@Table(name = "XmElmtPlaceholder")
public class XmPlaceholderPO extends XmElementDetailPO {
}
