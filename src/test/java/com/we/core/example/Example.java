/*
 * Runnable demonstration that starts a Spring context from example.xml and needs a local Redis. It
 * calls one ExampleService method for each annotation and prints the results, then builds an .xls
 * sheet in memory and prints what the import parser reads from it. The example cache groups are
 * cleared first, so every run prints the same execution counts.
 */
package com.we.core.example;

import com.we.core.db.ds.DataSource;
import com.we.core.redis.IRedisDao;
import com.we.core.redis.util.RedisUtil;
import com.we.core.web.annotation.TFCacheEvict;
import com.we.core.web.annotation.TFCacheable;
import com.we.core.web.aop.NoRepeatSubmit;
import com.we.core.web.util.excel.JxlExcelParseCommonUtil;

import java.io.ByteArrayOutputStream;

import javax.validation.constraints.NotBlank;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Component;

/**
 * 示例: 按 example.xml 装配容器, 调用带注解的服务并打印结果 (需本机 Redis)
 */
public class Example {

    @Component
    public static class ExampleService {
        /**
         * Counts real executions of hello, so the output shows which calls were answered from the
         * cache.
         */
        static int loads;

        @Autowired
        private JdbcTemplate jdbcTemplate;

        @TFCacheable(groupName = "example")
        public String hello(String name) {
            loads++;
            return "你好, " + name;
        }

        @TFCacheEvict(groupName = "example")
        public void update() {
        }

        @Cacheable("example")
        public String find(String name) {
            return null;
        }

        @DataSource("#{db}")
        public String database(String db) {
            return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
        }

        @NoRepeatSubmit(lockTime = 1)
        public String submit(String order) {
            return "已提交 " + order;
        }

        public String register(@NotBlank String name) {
            return "已注册 " + name;
        }
    }

    public static void main(String[] args) throws Exception {
        try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("example.xml")) {
            ExampleService service = ctx.getBean(ExampleService.class);
            IRedisDao redisDao = ctx.getBean(IRedisDao.class);
            // 清除上次运行留下的缓存
            RedisUtil.removeKeys(redisDao, "example");
            RedisUtil.removeKeys(redisDao, "example~keys");

            // Both hello calls run before loads is read; the second call is served from Redis, so
            // loads is 1.
            System.out.println("@TFCacheable: " + service.hello("we") + " / " + service.hello("we")
                    + ", 方法执行 " + ExampleService.loads + " 次");
            // Evicting group example makes the next hello run the method again, which raises loads
            // to 2.
            service.update();
            System.out.println("@TFCacheEvict 后: " + service.hello("we") + ", 方法执行 " + ExampleService.loads + " 次");
            System.out.println("@Cacheable 空值: " + service.find("none") + " / " + service.find("none"));
            // #{db} takes the db argument, so each call runs its query on the named data source.
            System.out.println("@DataSource: " + service.database("master") + ", " + service.database("slave"));
            // lockTime is 1 second, so submitting A001 again right after this is expected to be
            // refused.
            System.out.println("@NoRepeatSubmit: " + service.submit("A001"));
            try {
                service.submit("A001");
            } catch (RuntimeException e) {
                System.out.println("@NoRepeatSubmit 再次提交: " + e.getMessage());
            }
            try {
                // An empty name breaks the @NotBlank on the parameter, and the exception's message
                // is printed.
                service.register("");
            } catch (RuntimeException e) {
                System.out.println("ParamValidate: " + e.getMessage());
            }

            // The layout matches ExcelTest: a title in row 0, keys in row 2 and one data row in
            // row 3. Label and Number take the column first, then the row.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WritableWorkbook book = Workbook.createWorkbook(out);
            WritableSheet sheet = book.createSheet("导入", 0);
            sheet.addCell(new Label(0, 0, "商品导入"));
            sheet.addCell(new Label(0, 2, "name"));
            sheet.addCell(new Label(1, 2, "price"));
            sheet.addCell(new Label(0, 3, "苹果"));
            sheet.addCell(new Number(1, 3, 0.1));
            // write() and then close() must both run before out holds the complete workbook.
            book.write();
            book.close();
            System.out.println("Excel: " + JxlExcelParseCommonUtil.parseExcel(
                    new MockMultipartFile("file", "goods.xls", null, out.toByteArray()), 0, 1));
        }
    }
}
