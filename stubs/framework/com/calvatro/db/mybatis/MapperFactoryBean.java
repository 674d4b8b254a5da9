package com.calvatro.db.mybatis;

/**
 * Stand-in for the maker's MapperFactoryBean, which is not to be had: mybatis-spring's own.
 */
public class MapperFactoryBean<T> extends org.mybatis.spring.mapper.MapperFactoryBean<T> {

    public MapperFactoryBean() {
        super();
    }

    public MapperFactoryBean(Class<T> mapperInterface) {
        super(mapperInterface);
    }
}
