package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

/** Model-API bean registered under a separate name for streaming. */
@Stateless
@Local(ModelAPILocal.class)
@EJB(name = "java:global/exam/ModelAPILocalStream", beanInterface = ModelAPILocal.class, beanName = "StreamingModelAPI")
@ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
public class StreamingModelAPI extends ModelAPI {
}
