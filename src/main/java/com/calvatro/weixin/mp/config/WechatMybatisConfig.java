/*
 * Sets up MyBatis for the mapper interfaces under the dao package on top of a routing data source
 * that fronts separate read and write connection pools. The scanned mappers use the
 * "smsSqlSessionFactoryBean" factory, which is built on "miscDataSource". That bean routes between
 * pools bound from the misc.jdbc.read and misc.jdbc.write properties, with the write pool as its
 * default. Each bean is skipped when a bean of the same name is already defined.
 */
package com.calvatro.weixin.mp.config;

import com.google.common.collect.ImmutableMap;
import com.calvatro.architecture.trace.mybatis.interceptor.MybatisTraceSelectInterceptor;
import com.calvatro.architecture.trace.mybatis.interceptor.MybatisTraceUpdateInterceptor;
import com.calvatro.db.mybatis.MapperFactoryBean;
import com.calvatro.db.routing.SimpleRoutingDataSource;

import java.io.IOException;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@MapperScan(value = {"com/calvatro/weixin/mp/dao"}, sqlSessionFactoryRef = "smsSqlSessionFactoryBean", factoryBean = MapperFactoryBean.class)
public class WechatMybatisConfig {

    @Bean(value = "smsSqlSessionFactoryBean")
    @ConditionalOnMissingBean(name = "smsSqlSessionFactoryBean")
    public SqlSessionFactoryBean smsSqlSessionFactoryBean(@Qualifier("miscDataSource") DataSource miscDataSource) throws IOException {
        SqlSessionFactoryBean factoryBean = new SqlSessionFactoryBean();
        factoryBean.setDataSource(miscDataSource);
        org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
        // Null parameters are bound as JdbcType.NULL rather than MyBatis's default OTHER, which
        // some JDBC drivers reject for nulls.
        configuration.setJdbcTypeForNull(JdbcType.NULL);
        // A column such as user_id fills a property named userId without an explicit result map.
        configuration.setMapUnderscoreToCamelCase(true);
        // MyBatis reads this value in seconds, so each statement is given 10 seconds.
        configuration.setDefaultStatementTimeout(10);
        factoryBean.setConfiguration(configuration);

        // Both trace interceptors are installed as plugins on every session this factory opens.
        factoryBean.setPlugins(new Interceptor[]{new MybatisTraceUpdateInterceptor(), new MybatisTraceSelectInterceptor()});
        return factoryBean;
    }

    @ConditionalOnMissingBean(name = "miscReadDataSource")
    @ConfigurationProperties(prefix = "misc.jdbc.read", ignoreInvalidFields = true)
    @Bean(destroyMethod = "close")
    public DataSource miscReadDataSource() {
        // The builder only creates an empty pool; the URL, credentials and pool limits come from
        // the prefixed properties. Because ignoreInvalidFields is set, values that fail to convert
        // are skipped instead of stopping startup.
        return DataSourceBuilder.create().type(BasicDataSource.class).build();
    }

    @ConditionalOnMissingBean(name = "miscWriteDataSource")
    @ConfigurationProperties(prefix = "misc.jdbc.write", ignoreInvalidFields = true)
    @Bean(destroyMethod = "close")
    public DataSource miscWriteDataSource() {
        return DataSourceBuilder.create().type(BasicDataSource.class).build();
    }

    @ConditionalOnMissingBean(name = "miscDataSource")
    @Bean(value = "miscDataSource")
    public DataSource miscDataSource() {
        SimpleRoutingDataSource ds = new SimpleRoutingDataSource();
        // Inside a @Configuration class these method calls go through Spring's proxy, so this line
        // and the map below get the same write pool instead of two separate pools.
        ds.setDefaultTargetDataSource(miscWriteDataSource());
        // "read" and "write" are the lookup keys the router matches against.
        ds.setTargetDataSources(ImmutableMap.of("read", miscReadDataSource(), "write", miscWriteDataSource()));
        return ds;
    }
}
