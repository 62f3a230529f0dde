/*
 * Holds the current thread's data source name in a ThreadLocal for DynamicDataSource to read on
 * the same thread; a thread that has set nothing reads null.
 */
package com.we.core.db.ds;

/**
 * 当前线程选择的数据源
 */
public class DataSourceContextHolder {

    private static final ThreadLocal<String> CONTEXT = new ThreadLocal<String>();

    public static void setDataSourceType(String dataSourceType) {
        CONTEXT.set(dataSourceType);
    }

    public static String getDataSourceType() {
        return CONTEXT.get();
    }

    public static void clearDataSourceType() {
        CONTEXT.remove();
    }
}
