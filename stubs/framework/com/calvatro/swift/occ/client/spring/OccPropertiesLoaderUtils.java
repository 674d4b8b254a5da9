package com.calvatro.swift.occ.client.spring;

import java.io.File;

/**
 * Stand-in for the maker's configuration-centre client, which is not to be had. There is no
 * configuration centre here, so no file comes from it.
 */
public class OccPropertiesLoaderUtils {

    private OccPropertiesLoaderUtils() {
    }

    public static File getFile(String pool, String path) {
        return null;
    }
}
