/*
 * Checks the submit lock against real Redis. A repeat with the same argument inside lockTime is
 * refused without running the method, a different argument is not affected, and the same argument
 * works again once the one-second lock expires.
 */
package com.we.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.we.core.common.exception.impl.ParamException;
import com.we.core.web.aop.NoRepeatSubmit;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * @NoRepeatSubmit 的提交锁, 用真实的 Redis
 */
@RunWith(SpringRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public class NoRepeatSubmitTest {

    @Component
    public static class SubmitService {
        static final AtomicInteger RUNS = new AtomicInteger();

        @NoRepeatSubmit(lockTime = 1)
        public String submit(String order) {
            RUNS.incrementAndGet();
            return order;
        }
    }

    @Autowired
    private SubmitService service;

    @Test
    public void repeatWithinLockTimeIsRefused() throws Exception {
        // nanoTime makes the order unique, so a lock left by an earlier run cannot refuse the
        // first call.
        String order = "order-" + System.nanoTime();
        assertEquals(order, service.submit(order));
        try {
            service.submit(order);
            fail();
        } catch (ParamException e) {
            assertEquals("请勿重复提交", e.getMessage());
        }
        assertEquals(1, SubmitService.RUNS.get());
        // A different argument gives a different lock key, so this call runs.
        service.submit(order + "-2");
        assertEquals(2, SubmitService.RUNS.get());
        // 1100 ms is past the 1-second lock, so this submit runs and RUNS reaches 3.
        Thread.sleep(1100);
        service.submit(order);
        assertEquals(3, SubmitService.RUNS.get());
    }
}
