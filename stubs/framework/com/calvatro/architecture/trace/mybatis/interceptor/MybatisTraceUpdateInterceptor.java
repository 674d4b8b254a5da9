package com.calvatro.architecture.trace.mybatis.interceptor;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Signature;

/**
 * Stand-in for the maker's tracing interceptor, which is not to be had: logs each insert, update
 * or delete statement and runs it.
 */
@Intercepts({@Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class})})
public class MybatisTraceUpdateInterceptor extends MybatisTraceSelectInterceptor {
}
