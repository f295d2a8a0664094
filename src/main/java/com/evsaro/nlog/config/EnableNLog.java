package com.evsaro.nlog.config;

import com.evsaro.nlog.interceptor.MybatisSqlCostInterceptorRegister;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * NLog自动配置
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({LogConfiguration.class, MybatisSqlCostInterceptorRegister.class})
public @interface EnableNLog {
}
