package com.calvatro.db.routing;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Stand-in for the maker's routing data source, which is not to be had. Nothing here picks a
 * lookup key, so every connection comes from the default target.
 */
public class SimpleRoutingDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        return null;
    }
}
