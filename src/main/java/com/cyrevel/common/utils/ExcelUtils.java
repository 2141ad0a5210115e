/*
 * Moves tabular data between the framework's Dataset and legacy Excel workbooks through Apache
 * POI's HSSF model. readExcel turns two cell references such as "B2" into zero-based positions
 * with Point, names columns by letter with numberToString, and reads cell text through getValue
 * until the range ends or the data runs out. writeExcel first swaps coded values for their names
 * through convertDataset, which asks the coding service for each catalog. It then writes a header
 * row and one row per record, with numbers as numeric cells and everything else as text.
 */
package com.cyrevel.common.utils;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.utils.DatasetUtils;

import com.cyrevel.common.remote.CodingServiceInvoker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FormulaError;

public class ExcelUtils {

    /**
     * Zero-based column (x) and row (y) of an A1-style reference; letters must be uppercase, since
     * each is taken as its offset from 'A'.
     */
    private static class Point {
        private int x;
        private int y;
        
        public int getX()
        {
            return x;
        }
        
        public int getY()
        {
            return y;
        }
        
        public Point(String text) {
            // 找到第一个数字的位置
            int index = 0;
            // Skips the leading letters; index ends at the first digit, or at the length when
            // there is no digit.
            for (index = 0; index < text.length()
                && (text.charAt(index) < '0' || text.charAt(index) > '9'); index++)
                ;
            
            // 没有数字的话
            if (index >= text.length()) {
                // An end reference without a row number, such as "C", leaves the row open-ended,
                // so readExcel reads until it meets a missing row.
                y = Integer.MAX_VALUE;
            } else {
                y = Integer.parseInt(text.substring(index)) - 1;
            }
            
            // 列信息，从数字索引之前的开始，将所有字母依次转换为数字信息
            char chars[] = text.substring(0, index).toCharArray();
            for (int i = chars.length - 1; i >= 0; i--) {
                // Letters are read as base-26 digits worth 1 to 26, so "AB" gives 1*26 + 2 = 28
                // and the decrement below makes it 27; the guard keeps a reference with no letters
                // at column 0.
                x += (chars[i] - 'A' + 1)
                     * Math.pow(26, chars.length - 1 - i);
            }
            if (x > 0) x--;
        }
    }
    
    /**
     * 读取excel第一个sheet中从start到end区域的数据
     * 
     * @param excel excel路径
     * @param start 开始单元格(如A1)
     * @param end 结束单元格
     * @param sessionId 会话ID
     */
    public static Dataset readExcel(String excel, String start, String end, String sessionId) { 
        // Returns null when the file cannot be opened or parsed; the stream is closed in every
        // case, since HSSFWorkbook has read all of it by then.
        InputStream is = null;
        HSSFWorkbook hssfWorkbook = null;
        try {
            is = new FileInputStream(excel);
            hssfWorkbook = new HSSFWorkbook(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally { 
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) { 
                }
            }
        }

        // 得到第一个sheet
        HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(0);
        if (hssfSheet == null) return null;
        
        // 获取开始和结束的位置
        Point startPoint = new Point(start);
        Point endPoint = new Point(end);
        
        // 列名为列字母，类型均为String
        String propNames[] = new String[endPoint.getX() - startPoint.getX()
                                  + 1];
        // Every column is named by its letter and typed as String, so numeric cells come back as
        // text such as "5.0".
        Class propTypes[] = new Class[endPoint.getX() - startPoint.getX() + 1];
        for (int i = startPoint.getX(); i <= endPoint.getX(); i++) {
            propNames[i - startPoint.getX()] = numberToString(i);
            propTypes[i - startPoint.getX()] = String.class;
        }
               
        List<Object[]> propValues = new ArrayList<Object[]>();
        for (int rowNum = startPoint.getY(); rowNum <= endPoint.getY(); rowNum++) 
        {
            // 获取一行信息
            HSSFRow hssfRow = hssfSheet.getRow(rowNum);
            // A missing row ends the read but keeps the rows already gathered.
            if (hssfRow == null) break;
            Object[] rowValues = new Object[endPoint.getX() - startPoint.getX() + 1];
            
            // 遍历一行的列
            for (int cellNum = startPoint.getX(); cellNum <= endPoint.getX(); cellNum++) 
            {
                HSSFCell cellContext = hssfRow.getCell(cellNum);
                // 单元格有值的话
                if (cellContext != null && getValue(cellContext) != null
                    && !getValue(cellContext).equals("")) {
                    // 获取值
                    rowValues[cellNum - startPoint.getX()] = getValue(hssfRow.getCell(cellNum));
                // 定位之后第一列就没有东西，直接返回定位到该列
                } else if (cellNum == startPoint.getX()) {
                    // An empty first column marks the end of the data: the current row is dropped
                    // and the rows read so far are returned, while empty cells in later columns
                    // just stay null.
                    return new Dataset(excel, propNames, propTypes, propNames,
                        propValues);
                }
            } // end for nCellNum.
            
            // 添加该行的值信息
            propValues.add(rowValues);
        } // end for nRowNum.

        // 返回Dataset
        return new Dataset(excel, propNames, propTypes, propNames, propValues);
    }

    /**
     * The codingColumns conversion rewrites ds in place, so the caller's Dataset holds names
     * instead of codes afterwards; widths must be non-null and gives column widths in characters.
     */
    public static void writeExcel(String excelName, Dataset ds, 
                                  Map<String,String> codingColumns, 
                                  Map<String, Integer> widths, String sessionId) 
                                  throws Exception 
    {
        // 编码转换
        if (codingColumns != null && codingColumns.size()>0){
            ds = convertDataset(ds, codingColumns, sessionId);
        }
                
        // 总共的列
        int countColumnNum = ds.getColumnCount();// 得到总的列数

        // 创建第一个sheet
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(ds.getBeanName());

        // 创建第一行，并创建列头
        HSSFRow firstrow = sheet.createRow(0); // 下标为0的行开始
        HSSFCell[] firstcell = new HSSFCell[countColumnNum];
        for (int j = 0; j < countColumnNum; j++) {
            firstcell[j] = firstrow.createCell(j);
            String columnName = ds.getPropNames()[j];
            firstcell[j].setCellValue(new HSSFRichTextString(columnName));
            // 宽度控制
            if (widths.containsKey(columnName)){
                // POI column widths are in 1/256 of a character, so a width of 10 becomes 2560;
                // unlisted columns get the header length plus 2, e.g. 8 characters for "amount".
                sheet.setColumnWidth(j, widths.get(columnName) * 256);
            } else {
                sheet.setColumnWidth(j, (columnName.length() + 2) * 256);
            }
        }
        // 数据类型
        Class<?> clazz = null;
        Class<?>[] propTypes = ds.getPropTypes();
        for (int i = 0; i < ds.getRowCount(); i++) { // 行数
            // Data rows start at 1 because row 0 holds the headers; a null value leaves its cell
            // blank.
            HSSFRow row = sheet.createRow(i + 1);// 创建Excel的行
            for (int col = 0; col < countColumnNum; col++) { // 列数
                clazz = propTypes[col];
                HSSFCell cell = row.createCell(col);// 创建Excel的单元格
                Object value = ds.getCellValue(i, col);
                if (null != value) {
                    if (clazz.equals(Double.class) || clazz.equals(Integer.class) ||
                        clazz.equals(BigDecimal.class) || clazz.equals(Float.class) ||
                        clazz.equals(Long.class) || clazz.equals(double.class) ||
                        clazz.equals(int.class) || clazz.equals(long.class) ||
                        clazz.equals(float.class) ) {
                        // Numeric column types go through the value's string form into a double,
                        // so a value that does not parse as a number throws NumberFormatException
                        // here, outside the write error handling.
                        cell.setCellValue(Double.parseDouble(value.toString()));
                    } else {
                        cell.setCellValue(value.toString());
                    } // end if.
                } // end if null.
            } // end for.
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(excelName);
            workbook.write(out);
        } catch (Exception e) {
            e.printStackTrace();
            // Only failures while writing the file are wrapped, and the message carries the
            // original exception's text.
            throw new Exception("将Dataset导出到Excel失败！原因为："
                              + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        } // end try-catch.
    }

    private static String getValue(HSSFCell hssfCell) {        
        // Booleans and numbers are read through String.valueOf, so 3 reads as "3.0"; error codes
        // become their Excel error text, and anything else, including blank cells, is read as rich
        // text.
        if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
            return String.valueOf(hssfCell.getBooleanCellValue());
        } else if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            return String.valueOf(hssfCell.getNumericCellValue());
        } else if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {            
            String value = "";
            try {
                // A formula yields its cached numeric result when it has one; otherwise POI throws
                // IllegalStateException and the cached error or text result is used instead.
                value = String.valueOf(hssfCell.getNumericCellValue());
            } catch (IllegalStateException e) {
                value = hssfCell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_ERROR
                        ? FormulaError.forInt(hssfCell.getErrorCellValue()).getString()
                        : String.valueOf(hssfCell.getRichStringCellValue());
            }
            return value;
        } else if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
            return FormulaError.forInt(hssfCell.getErrorCellValue()).getString();
        } else {
            return String.valueOf(hssfCell.getRichStringCellValue());
        }
    }

    /**
     * Turns a zero-based column index into letters: 0 gives "A" and 25 gives "Z"; for 27 the loop
     * stores 'B' then 'B', and the second pass lowers every letter but the last, giving "AB".
     */
    private static String numberToString(int n) {

        final int RADIX = 26; // Number of letters in the alphabet

        char buf[] = new char[32]; // Big enough to hold "Integer.MAX_VALUE" in base 26
        int i = buf.length - 1;

        int x = n;
        while (true) {
            if (x < RADIX) {
                buf[i] = (char) ('A' + x);
                break;
            }
            buf[i--] = (char) ('A' + (x % RADIX));
            x /= RADIX;
        }

        for (i = 0; i < buf.length - 1; i++) {
            if (buf[i] <= 'Z' && buf[i] >= 'A') {
                buf[i]--;
            }
        }

        // trim removes the unused leading null characters of the buffer.
        return new String(buf).trim();
    }
    
    private static Dataset convertDataset(Dataset ds, Map<String,String> codingColumns, String sessionId){
        // 编码,键为相应的列,值还是一个Map,存储的编码元素；每次导出各用一份
        Map<String, Map<String, String>> codingsMap = new HashMap<String, Map<String, String>>();
        
        // Looks up each catalog once per call and builds a value-to-name map keyed by column name;
        // an empty or missing catalog gives an empty map, so every code in that column becomes
        // null.
        Iterator<Map.Entry<String,String>> iter = codingColumns.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            Map<String, String> codingDescs = new LinkedHashMap<String, String>();
            Dataset dataset = CodingServiceInvoker.getCodingsByCatalogValue(val, null, new String[] { "value", "name" }, sessionId);
            if (!DatasetUtils.isEmpty(dataset) && dataset.getRowCount() > 0) {
                for (int index = 0; index < dataset.getRowCount(); index++) {
                    codingDescs.put((String) dataset.getCellValue(index, "value"), (String) dataset.getCellValue(index, "name"));
                }
            }
            codingsMap.put(key, codingDescs);
        }
        
        int countColumnNum = ds.getColumnCount();
        int countRowNum = ds.getRowCount();
        for (int i = 0; i < countColumnNum; i++){
            if (codingColumns.containsKey(ds.getPropNames()[i])) {
                for (int j = 0; j < countRowNum; j++) {
                    // Codes are matched by their string form, so an Integer 1 finds the catalog
                    // value "1".
                    Object code = ds.getCellValue(j, i);
                    // An empty cell stays empty, and a code with no entry in the catalog becomes null.
                    String codeDesc = code == null ? null : codingsMap.get(ds.getPropNames()[i]).get(code.toString());
                    ds.setCellValue(j, i, codeDesc);
                }
            }
        }        
        // Returns the same Dataset it was given, now modified.
        return ds;
    }

}
