package com.calvatro.architecture.caddy;

/**
 * Stand-in for the maker's SystemContext, which is not to be had: the company of the current
 * thread, which the host sets before it calls the library.
 */
public class SystemContext {

    private static final ThreadLocal<Long> COMPANY_ID = new ThreadLocal<>();

    private SystemContext() {
    }

    public static Long getCompanyId() {
        return COMPANY_ID.get();
    }

    public static void setCompanyId(Long companyId) {
        COMPANY_ID.set(companyId);
    }
}
