/*
 * Checks argument validation on a constrained parameter, on a bean's @NotBlank fields including
 * nested ones, and the @NotValid exemption. A rejected call must throw ParamException before the
 * method body runs, which RUNS confirms.
 */
package com.we.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.we.core.common.exception.impl.ParamException;
import com.we.core.web.annotation.NotValid;

import java.util.concurrent.atomic.AtomicInteger;

import javax.validation.constraints.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * ParamValidate 按 test-context.xml 中的 aop:before 声明
 */
@RunWith(SpringRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public class ParamValidateTest {

    @Component
    public static class ValidatedService {
        static final AtomicInteger RUNS = new AtomicInteger();

        public void save(@Size(min = 2) String code, User user, @NotValid User skipped) {
            RUNS.incrementAndGet();
        }
    }

    @Autowired
    private ValidatedService service;

    private void assertRejected(String code, User user, String path) {
        try {
            // The third argument is always valid, so only code and user decide the outcome.
            service.save(code, user, new User("b", "杭州"));
            fail();
        } catch (ParamException e) {
            // matches covers the whole message, so it must be a single entry: the path, an
            // underscore, a message and a semicolon.
            assertTrue(e.getMessage(), e.getMessage().matches("校验错误:" + path + "_[^;]+;"));
        }
    }

    @Test
    public void rejectsViolationsAndSkipsNotValid() {
        int runs = ValidatedService.RUNS.get();
        // A parameter constraint is reported by method and argument position, as save.arg0; bean
        // fields are reported by field name, with the nested address.city reported as just city.
        assertRejected("x", new User("a", "杭州"), "save\\.arg0");
        assertRejected("ok", new User("", "杭州"), "name");
        assertRejected("ok", new User("a", ""), "city");
        assertEquals(runs, ValidatedService.RUNS.get());

        // The blank fields of the @NotValid argument are not checked, so the call runs.
        service.save("ok", new User("a", "杭州"), new User("", ""));
        assertEquals(runs + 1, ValidatedService.RUNS.get());
    }

    @Test
    public void walksCyclesAndSkipsNullArguments() {
        User user = new User("a", "");
        // Builds the cycle user, address, user; validation must still finish and find the blank
        // city.
        user.address.user = user;
        assertRejected("ok", user, "city");
        user.address.city = "杭州";
        service.save("ok", user, null);
        // Null arguments are skipped rather than rejected.
        service.save("ok", null, null);
    }
}
