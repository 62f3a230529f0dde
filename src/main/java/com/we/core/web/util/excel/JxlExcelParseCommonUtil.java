/*
 * Reads one sheet of an uploaded Excel workbook with JXL and turns its data rows into maps. The
 * third row gives the field names, and each later row becomes a map from those names to typed cell
 * values. The file-based parseExcel first opens the workbook through judgeExcelTemplate, then
 * parses it from a second stream, and rejects an empty result. I/O and workbook-format errors are
 * rethrown through ExceptionUtil.
 */
package com.we.core.web.util.excel;

import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.nutz.lang.Streams;
import org.springframework.web.multipart.MultipartFile;

/**
 * excel导入通用解析工具
 */
public class JxlExcelParseCommonUtil {
	
	/**
	 * 根据Excel模板的属性存储入库的字段,根据excel的解析规则,第3行为存储入库的字段,从第4行开始为数据.
	 *
	 * @param sheetIndex excel的sheet的标识
	 * @param is         excel文件的流信息, 解析后关闭
	 * @return 解析excel后的key和value信息, 参照excel模版文件中的sheet的第3行
	 */
	public static List<Map<String, Object>> parseExcel(int sheetIndex, InputStream is) {
		Workbook book = null;
		List<Map<String, Object>> list = null;
		try {
			// The finally block closes both the workbook and the caller's stream on every path,
			// including the early null returns and thrown exceptions.
			book = Workbook.getWorkbook(is);
			if (Util.isEmpty(book)) {
				return null;
			}
			Sheet sheet = book.getSheet(sheetIndex);
			if (Util.isEmpty(sheet)) {
				return null;
			}
			list = parseList(sheet);
		} catch (IOException e) {
			// JXL's checked exceptions are rethrown unchecked through ExceptionUtil.bEx, keeping
			// the original message and cause.
			throw ExceptionUtil.bEx(e.getMessage(), e);
		} catch (BiffException e) {
			throw ExceptionUtil.bEx(e.getMessage(), e);
		} finally {
			if (book != null) {
				book.close();
			}
			Streams.safeClose(is);
		}
		return list;
	}

	/**
	 * 获取excel每一个单元格的值
	 *
	 * @param cell excel单元格的封装
	 * @return 每个单元格的值, 根据类型的区别
	 */
	public static Object getCellValue(Cell cell) {
		// A missing cell yields an empty string, so gaps look like blank text rather than null.
		if (Util.isEmpty(cell)) {
			return "";
		}
		if (cell.getType() == CellType.LABEL) {
			LabelCell nc = (LabelCell) cell;
			return nc.getString();
		}
		if (cell.getType() == CellType.DATE) {
			DateCell nc = (DateCell) cell;
			return nc.getDate();
		}
		if (cell.getType() == CellType.NUMBER) {
			NumberCell nc = (NumberCell) cell;
			// Numbers become BigDecimal from the double, so a cell holding 3 yields 3.0.
			return BigDecimal.valueOf(nc.getValue());
		}
		// Any other cell type falls back to its displayed text.
		return cell.getContents();
	}

	/**
	 * 解析每一个sheet的信息
	 *
	 * @param sheet excel中的每一个sheet的封装
	 * @return 每一个sheet解析后的信息
	 */
	private static List<Map<String, Object>> parseList(Sheet sheet) {
		List<Map<String, Object>> list = null;
		// A sheet with no columns or no rows gives null, not an empty list.
		if (sheet.getColumns() > 0 && sheet.getRows() > 0) {
			list = new ArrayList<Map<String, Object>>();
			// Row index 2, the third row, holds the field names, and data starts at index 3.
			Cell[] keys = sheet.getRow(2);
			Map<String, Object> map = null;
			for (int i = 3; i < sheet.getRows(); i++) {
				Cell[] values = sheet.getRow(i);
				if (checkValueEmpty(values)) {
					continue;
				}
				int valueLength = values.length;
				// A row with more cells than the header row is skipped without notice.
				boolean checkValueIndex = valueLength <= keys.length;
				if (!checkValueIndex) {
					continue;
				}

				map = new HashMap<String, Object>();
				// Columns with a blank header are dropped, and a short row pads with "". For
				// example, headers [name, "", age] and row [A, B] give {name=A, age=""}.
				for (int j = 0; j < keys.length; j++) {
					String key = keys[j].getContents();
					boolean emptyValue = Util.isEmpty(key);
					if (!emptyValue) {
						Object value = "";
						if (valueLength > j) {
							value = getCellValue(values[j]);
						}
						map.put(key, value);
					}
				}
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * 判断当前行的单元格内容是否都为空
	 *
	 * @param values 需要判断的单元格
	 * @return true 都为空, false 不都为空
	 */
	private static boolean checkValueEmpty(Cell[] values) {
		if (Util.isEmpty(values)) {
			return true;
		}
		for (int j = 0; j < values.length; j++) {
			// A row counts as empty only when every cell's contents are empty.
			if (!Util.isEmpty(values[j].getContents())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 匹配excel模板文件
	 *
	 * @param importType 导入的类型
	 * @param sheetIndex excel文件中的sheet的标识, 从0开始
	 * @param file       需要导入的excel文件
	 * @return 始终返回true
	 */
	public static boolean judgeExcelTemplate(int importType, int sheetIndex, MultipartFile file) {
		Workbook book = null;
		InputStream is = null;
		try {
			is = file.getInputStream();
			// The workbook is opened only so that unreadable files fail here. Every path returns
			// true.
			book = Workbook.getWorkbook(is);
			if (Util.isEmpty(book)) {
				return true;
			}
			Sheet sheet = book.getSheet(sheetIndex);
			if (Util.isEmpty(sheet)) {
				return true;
			}
		} catch (IOException e) {
			throw ExceptionUtil.bEx(e.getMessage(), e);
		} catch (BiffException e) {
			throw ExceptionUtil.bEx(e.getMessage(), e);
		} finally {
			if (book != null) {
				book.close();
			}
			Streams.safeClose(is);
		}
		return true;
	}

	/**
	 * 对上传的文件进行模版匹配，然后解析Excel,
	 *
	 * @param file       需要导入的excel文件
	 * @param importType 导入的类型
	 * @param sheetIndex excel文件中的sheet的表标识, 从0开始,
	 * @return 解析excel后的key和value信息, 参照excel模版文件中的sheet的第3行. 如果解析失败或者结果为空则抛出异常
	 */

	public static List<Map<String, Object>> parseExcel(MultipartFile file, int sheetIndex, int importType) {
		// judgeExcelTemplate closes the stream it opened, so parsing asks the file for a fresh
		// input stream.
		judgeExcelTemplate(importType, sheetIndex, file);
		List<Map<String, Object>> list = null;
		try {
			list = parseExcel(sheetIndex, file.getInputStream());
		} catch (IOException e) {
			throw ExceptionUtil.pEx("excel解析失败", e);
		}

		// A sheet with no usable data rows arrives here as null or empty and becomes a user-facing
		// error.
		if (Util.isEmpty(list)) {
			throw ExceptionUtil.pEx("请填写正确信息");
		}
		return list;
	}

}
