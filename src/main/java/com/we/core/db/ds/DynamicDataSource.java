/*
 * Routes each connection request to the target keyed by the current thread's data source name; a
 * null name makes Spring's AbstractRoutingDataSource use the default target.
 */
package com.we.core.db.ds;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源: 按当前线程选择的数据源路由, 目标数据源和默认数据源由调用方配置
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        return DataSourceContextHolder.getDataSourceType();
    }
}
