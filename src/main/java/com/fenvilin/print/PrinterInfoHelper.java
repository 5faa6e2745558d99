/*
 * Lays out and prints a name-tag label through the HPRT TSPL printer library. Both public methods
 * load paper size and PrinterConfig from MMKV, size the print area, clear the buffer, set bold
 * when bold is nonzero, and set direction 0. They then hand the text to addSimpleInfo, which
 * positions each line and issues the print command. printSimpleInfo prints fixed sample text,
 * while printTag prints fields supplied by the caller. Layout state lives in static fields, and
 * paper size and config are reloaded on every print.
 */
package com.fenvilin.print;

import com.fenvilin.print.storage.ConstantValue;
import com.fenvilin.print.storage.MmkvHelper;

import tspl.HPRTPrinterHelper;

public class PrinterInfoHelper {
    static PrinterConfig printerConfig;

    /**
     * Width and height default to 70 and 90 and are replaced from MMKV in initPrintPaperSetting; x
     * positions treat paperWidth * 8 as the full printable width.
     */
    static int paperWidth = 70;

    static int paperHeight = 90;
    static int smallFontHeight = 30;
    static int bigFontHeight = 60;

    static int defaultYGap = 15;
    static String smallFormatFont = "2";
    static int barHeight = 3;
    static int firstPageMaxOrderItemSize = 24;
    static int secondPageMaxOrderItemSize = 32;

    static int columnCount = 2;
    static int bold = 0;

    private static void initPrintPaperSetting() {
        MmkvHelper mmkvHelper = MmkvHelper.getInstance();
        paperWidth = mmkvHelper.getObject(ConstantValue.SP_KEY_PRINTER_PAPER_WIDTH, Integer.class, 70);
        paperHeight = mmkvHelper.getObject(ConstantValue.SP_KEY_PRINTER_PAPER_HEIGHT, Integer.class, 90);
        printerConfig = mmkvHelper.getObject(ConstantValue.SP_KEY_PRINTER_CONFIG, PrinterConfig.class, new PrinterConfig());
    }

    public static void printSimpleInfo() throws Exception {
        initPrintPaperSetting();

        // 70 * 90
        int res =
                HPRTPrinterHelper.printAreaSize(String.valueOf(paperWidth), String.valueOf(paperHeight));
        // A result of -1 from sizing the print area ends the call without printing anything.
        if (res == -1) {
            return;
        }

        // 清空缓冲区
        HPRTPrinterHelper.CLS();

        // 非0时设置加粗
        if (bold != 0) {
            HPRTPrinterHelper.Bold(bold);
        }
        // 设置方向
        HPRTPrinterHelper.Direction(0 + "");
        addSimpleInfo("全省红色旅游服务职业技能大赛",
                "A",

                "选   手：李明",
                "单位名称：示例单位",
                "抽签时间：2023年3月25日 15:23",
                true
        );
    }

    public static void printTag(String title, String session, String name, String company, String time, boolean withSession) throws Exception {
        initPrintPaperSetting();

        // 70 * 90
        int res =
                HPRTPrinterHelper.printAreaSize(String.valueOf(paperWidth), String.valueOf(paperHeight));
        if (res == -1) {
            return;
        }

        // 清空缓冲区
        HPRTPrinterHelper.CLS();

        // 非0时设置加粗
        if (bold != 0) {
            HPRTPrinterHelper.Bold(bold);
        }
        // 设置方向
        HPRTPrinterHelper.Direction(0 + "");
        addSimpleInfo(title,
                session,
                name,
                company,
                time,
                withSession
        );
    }

    private static void addSimpleInfo(String title, String session, String name, String company, String time, boolean withSession) throws Exception {
        int y = defaultYGap;
        int yStart = 0;
        int xStart = 0;
        yStart = y + defaultYGap;


        // Centres the title at 24 units per character at multiplier 1: with width 70 and a
        // 10-character title, x = (560 - 240) / 2 = 160; a title wider than the paper gives a
        // negative x.
        xStart = (paperWidth * 8 - title.length() * 8 * 3) / 2;
        HPRTPrinterHelper.printText(String.valueOf(xStart), String.valueOf(yStart), smallFormatFont, "0", 1, title);
        // 更新y
        y = yStart + smallFontHeight + defaultYGap;
        HPRTPrinterHelper.Bar("0", y + "", (paperWidth * 8) + "", "2");
        // 更新y
        y = y + defaultYGap;
        yStart = y;
        // The session text uses multiplier 5, so each character takes 40 units; one character on
        // paper 70 wide starts at (560 - 40) / 2 = 260, and the optional label goes 15 units to
        // its right.
        xStart = (paperWidth * 8 - session.length() * 8 * 5) / 2;
        HPRTPrinterHelper.printText(String.valueOf(xStart), String.valueOf(yStart), smallFormatFont, "0", 5, session);
        if (withSession) {
            HPRTPrinterHelper.printText(String.valueOf(session.length() * 8 * 5 + xStart + 15), String.valueOf(yStart + smallFontHeight + 32), smallFormatFont, "0", 1, "场次");
        }
        // The name, company and time lines start 150 units left of the session x, e.g. 260 - 150 =
        // 110.
        xStart = xStart - 150;
        // 更新y
        y = y + smallFontHeight * 4;
        y = y + defaultYGap;
        HPRTPrinterHelper.printText(String.valueOf(xStart), String.valueOf(y), smallFormatFont, "0", 1, name);
        // 更新y
        y = y + smallFontHeight;
        y = y + defaultYGap;
        HPRTPrinterHelper.printText(String.valueOf(xStart), String.valueOf(y), smallFormatFont, "0", 1, company);
        // 更新y
        y = y + smallFontHeight;
        y = y + defaultYGap;
        HPRTPrinterHelper.Bar("0", y + "", (paperWidth * 8) + "", "2");
        // 更新y
        y = y + defaultYGap;

        HPRTPrinterHelper.printText(String.valueOf(xStart), String.valueOf(y), smallFormatFont, "0", 1, time);

        // Nothing prints until this command; the calls above only fill the cleared buffer.
        HPRTPrinterHelper.Print("1", "1");
    }
}
