/*
 * Checks that @DataSource switches a JdbcTemplate between two H2 in-memory databases. The name can
 * come from a class, a method, a parameter or an argument's field. Each query returns the
 * database's own name in upper case, and calls without an annotation are expected to read master.
 */
package com.we.core.test;

import static org.junit.Assert.assertEquals;

import com.we.core.db.ds.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * @DataSource 切换两个 H2 内存库, 默认 master
 */
@RunWith(SpringRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public class DataSourceTest {

    private static final String SQL = "SELECT DATABASE()";

    /**
     * The class-level annotation applies to every method, so database() here reads slave.
     */
    @Component
    @DataSource("slave")
    public static class SlaveReader {
        @Autowired
        JdbcTemplate jdbcTemplate;

        public String database() {
            return jdbcTemplate.queryForObject(SQL, String.class);
        }
    }

    @Component
    public static class Reader {
        @Autowired
        JdbcTemplate jdbcTemplate;

        public String database() {
            return jdbcTemplate.queryForObject(SQL, String.class);
        }

        @DataSource("slave")
        public String slave() {
            // This call goes through this rather than the proxy, but it runs while slave is
            // selected, so it reads slave.
            return database();
        }

        @DataSource("#{name}")
        public String byName(String name) {
            return database();
        }

        /**
         * No parameter is named name, so the value comes from the name field of the User argument.
         */
        @DataSource("#{name}")
        public String byField(User user) {
            return database();
        }
    }

    @Autowired
    private SlaveReader slaveReader;

    @Autowired
    private Reader reader;

    @Test
    public void readsFromSelectedDataSourceThenDefault() {
        assertEquals("SLAVE", slaveReader.database());
        assertEquals("MASTER", reader.database());
        assertEquals("SLAVE", reader.slave());
        assertEquals("MASTER", reader.database());
        assertEquals("SLAVE", reader.byName("slave"));
        assertEquals("MASTER", reader.byName("master"));
        assertEquals("SLAVE", reader.byField(new User("slave", "杭州")));
        // Checks that the choice made for byField does not stay on this thread.
        assertEquals("MASTER", reader.database());
    }
}
