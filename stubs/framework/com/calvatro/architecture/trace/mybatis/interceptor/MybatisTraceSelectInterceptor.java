package com.calvatro.architecture.trace.mybatis.interceptor;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's tracing interceptor, which is not to be had: logs each query's
 * statement and runs it.
 */
@Intercepts({@Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class})})
public class MybatisTraceSelectInterceptor implements Interceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(MybatisTraceSelectInterceptor.class);

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        MappedStatement statement = (MappedStatement) invocation.getArgs()[0];
        LOGGER.debug("{} {}: {}", statement.getSqlCommandType(), statement.getId(), statement.getBoundSql(invocation.getArgs()[1]).getSql());
        return invocation.proceed();
    }
}
