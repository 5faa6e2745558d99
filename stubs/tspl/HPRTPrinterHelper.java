package tspl;

import android.bluetooth.BluetoothAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the label printer and its SDK (a device): only the static members this app calls.
 * The drawing calls build the printer's TSPL command text; Print writes the job to the file
 * "hprt_job.txt" in the folder named by the system property "hprt.dir" (the system temp folder
 * by default), so that a run can read what would have been printed.
 */
public class HPRTPrinterHelper {
    private static boolean opened;
    private static final StringBuilder job = new StringBuilder();

    public static int PortOpen(String portSetting) {
        String[] port = portSetting.split(",", 2);
        opened = port.length == 2 && "Bluetooth".equals(port[0]) && BluetoothAdapter.checkBluetoothAddress(port[1]);
        return opened ? 0 : -1;
    }

    public static boolean IsOpened() {
        return opened;
    }

    public static int printAreaSize(String width, String height) {
        return opened ? command("SIZE " + width + " mm," + height + " mm") : -1;
    }

    public static int CLS() {
        return command("CLS");
    }

    public static int Bold(int bold) {
        return command("BOLD " + bold);
    }

    public static int Direction(String direction) {
        return command("DIRECTION " + direction);
    }

    public static int printText(String x, String y, String font, String rotation, int scale, String text) {
        return command("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + scale + "," + scale + ",\"" + text + "\"");
    }

    public static int Bar(String x, String y, String width, String height) {
        return command("BAR " + x + "," + y + "," + width + "," + height);
    }

    public static int Print(String sets, String copies) throws Exception {
        command("PRINT " + sets + "," + copies);
        File file = new File(System.getProperty("hprt.dir", System.getProperty("java.io.tmpdir")), "hprt_job.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(job.toString().getBytes(StandardCharsets.UTF_8));
        }
        job.setLength(0);
        return 0;
    }

    private static int command(String line) {
        job.append(line).append("\r\n");
        return 0;
    }
}
