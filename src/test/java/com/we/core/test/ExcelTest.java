/*
 * Tests the xls import parser on sheets built in memory with jxl. xls writes two title rows and a
 * key row with no key in column 2. Its data rows cover a full row, a blank row, a short row and a
 * cell past the last key.
 */
package com.we.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.we.core.common.exception.impl.BusinessException;
import com.we.core.common.exception.impl.ParamException;
import com.we.core.web.util.excel.JxlExcelParseCommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Excel 导入: 前两行为标题, 第3行为key, 第4行起为数据
 */
public class ExcelTest {

    /**
     * Label, Number and DateTime take the column first, then the row, both counted from zero;
     * without data, only the title and key rows are written.
     */
    private static MockMultipartFile xls(boolean withData) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WritableWorkbook book = Workbook.createWorkbook(out);
        WritableSheet sheet = book.createSheet("导入", 0);
        sheet.addCell(new Label(0, 0, "用户导入"));
        sheet.addCell(new Label(0, 1, "说明"));
        sheet.addCell(new Label(0, 2, "name"));
        sheet.addCell(new Label(1, 2, "amount"));
        sheet.addCell(new Label(3, 2, "date"));
        if (withData) {
            sheet.addCell(new Label(0, 3, "甲"));
            sheet.addCell(new Number(1, 3, 0.1));
            sheet.addCell(new Label(2, 3, "无key"));
            sheet.addCell(new DateTime(3, 3, new Date()));
            // Row 4 holds only an empty string and row 6 only a cell past the key columns; the
            // test expects neither to produce a result row.
            sheet.addCell(new Label(0, 4, ""));
            sheet.addCell(new Label(0, 5, "乙"));
            sheet.addCell(new Label(4, 6, "超出key"));
        }
        book.write();
        book.close();
        return new MockMultipartFile("file", "import.xls", null, out.toByteArray());
    }

    @Test
    public void parsesDataRowsByKeyRow() throws Exception {
        MockMultipartFile file = xls(true);
        List<Map<String, Object>> rows = JxlExcelParseCommonUtil.parseExcel(file, 0, 1);
        assertEquals(2, rows.size());
        Map<String, Object> first = rows.get(0);
        // The cell in column 2 has no key, so the first row keeps only name, amount and date.
        assertEquals(3, first.size());
        assertEquals("甲", first.get("name"));
        // The number cell comes back as a BigDecimal; BigDecimal.equals also compares scale, so
        // the value must be exactly 0.1.
        assertEquals(new BigDecimal("0.1"), first.get("amount"));
        assertTrue(first.get("date") instanceof Date);
        Map<String, Object> shorter = rows.get(1);
        assertEquals("乙", shorter.get("name"));
        // Keyed columns that a row lacks are filled with empty strings.
        assertEquals("", shorter.get("amount"));
        assertEquals("", shorter.get("date"));

        // The stream overload is expected to give the same rows for the same bytes.
        assertEquals(rows, JxlExcelParseCommonUtil.parseExcel(0, new ByteArrayInputStream(file.getBytes())));
    }

    @Test
    public void rejectsSheetWithoutDataAndNonXls() throws Exception {
        try {
            // A sheet with keys but no data rows gives a ParamException with this message.
            JxlExcelParseCommonUtil.parseExcel(xls(false), 0, 1);
            fail();
        } catch (ParamException e) {
            assertEquals("请填写正确信息", e.getMessage());
        }
        try {
            // Bytes that are not an xls workbook give a BusinessException.
            JxlExcelParseCommonUtil.parseExcel(new MockMultipartFile("file", "a.txt", null, "a,b".getBytes()), 0, 1);
            fail();
        } catch (BusinessException e) {
            // 不是 xls 文件
        }
    }
}
