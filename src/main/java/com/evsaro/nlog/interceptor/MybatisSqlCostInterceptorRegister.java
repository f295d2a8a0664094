package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.common.Constant;
import com.evsaro.nlog.common.ttree.Watch;
import com.evsaro.nlog.common.ttree.WatchFacade;
import com.evsaro.nlog.common.util.ThreadLocalCache;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;

/**
 * Joins a SqlCostInterceptor to each SqlSessionFactory of the application, so that every MyBatis
 * statement is timed as a task of the thread's watch. Skipped when MyBatis is not on the
 * classpath.
 */
@ConditionalOnClass(name = "org.apache.ibatis.session.SqlSessionFactory")
public class MybatisSqlCostInterceptorRegister implements BeanPostProcessor {

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof SqlSessionFactory) {
            ((SqlSessionFactory) bean).getConfiguration().addInterceptor(new SqlCostInterceptor());
        }
        return bean;
    }

    /**
     * Times each query and update on the executor, the task named after the mapped statement's id.
     */
    @Intercepts({
            @Signature(type = Executor.class, method = "query",
                    args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
            @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class})})
    public static class SqlCostInterceptor implements Interceptor {

        @Override
        public Object intercept(Invocation invocation) throws Throwable {
            Watch watch = ThreadLocalCache.get(Constant.STOP_WATCH);
            WatchFacade.start(watch, ((MappedStatement) invocation.getArgs()[0]).getId());
            try {
                return invocation.proceed();
            } finally {
                WatchFacade.stop(watch);
            }
        }
    }
}
