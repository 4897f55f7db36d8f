/*
 * Fills the ParsedIndexResponse arrays with made-up directory and file entries whose counts depend
 * on how deep the requested path is. It then runs a long empty loop so that a progress dialog has
 * time to paint. Directories take the first numDirs slots of every array and files take the rest.
 * Dates are written as numbers and, where they parse, replaced by locale-formatted text.
 */
package netscape.webpublisher;

import java.util.Date;

// Builds a fake directory listing for testing.
public class FakeHTTPDirResponse extends ParsedIndexResponse {
    /**
     * The depth is the number of slashes in the path. For example, "/a/b/" has depth 3, which
     * gives 5 − 3 = 2 directories and 3 + 1 + 3 + 16 = 23 files.
     */
    FakeHTTPDirResponse(String dirPath) {
        // Count slashes to get the depth of the path.
        int dirDepth = 0;
        for (int idx=0; idx<dirPath.length(); idx++) {
            char nextCh = dirPath.charAt(idx);
            if (nextCh == '/') {
                ++dirDepth;
            }
        }
        numDirs = 5-dirDepth;

        numFiles = dirDepth+1 + 3;
        if (dirDepth==3) {
            numFiles += 16;
        }
        if (dirDepth==4) {
            numFiles += 17;
        }
        if (dirDepth==5) {
            // No files at depth 5.
            numFiles = 0;
        }

        // All eight arrays share the same length, and index i describes the same entry in each of
        // them.
        names = new String[numDirs + numFiles];
        isDir = new Boolean[numDirs + numFiles];
        types = new String[numDirs + numFiles];
        sizes = new String[numDirs + numFiles];
        dates = new String[numDirs + numFiles];
        states = new Integer[numDirs + numFiles];
        owners = new String[numDirs + numFiles];
        file_owners = new String[numDirs + numFiles];


        for (int i=0; i<numDirs; i++) {
            char letter = (char)('A' + (int)(Math.random()*26));
            names[i] =  "Dir" + i;
            isDir[i] = new Boolean(true);
            types[i] = "directory";
            sizes[i] = "";
            dates[i] = "842954067090";
            states[i] = new Integer(0);
            owners[i] = "L_demo";
            file_owners[i] = "O_demo";

            try {
                Long dateLong = new Long(dates[i]);
                Date dateObj = new Date(dateLong.longValue());
                // The number is read as milliseconds since the epoch and formatted with the
                // default locale. If it does not parse, the raw digits are kept.
                dates[i] = dateObj.toLocaleString();
            }
            catch (NumberFormatException e) {
                // Keep the raw date string.
            }
        }
        for (int i=numDirs; i<numDirs + numFiles; i++) {
            double rnd = 0.0;
            String ext = ".html";
            if (rnd > 0.75)
                ext = ".doc";
            else if (rnd > 0.5)
                ext = ".xls";
            // n is i + 1.
            int n = 'A'-'A'+1+i;
            names[i] =  "File" + (i - numDirs) + ext;
            isDir[i] = new Boolean(false);
            types[i] = "mime/type";
            // For example, the entry at i = 0 (n = 1) gets size 26000.
            sizes[i] =  String.valueOf(27000-1000*n);
            dates[i] = "930956526";
            // Each later entry's value is 3600 larger than the one before it.
            dates[i] = String.valueOf(930956526 + 3600*n);
            states[i] = new Integer(1);
            owners[i] = "L_demo";
            file_owners[i] = "O_demo";

            try {
                Long dateLong = new Long(dates[i]);
                Date dateObj = new Date(dateLong.longValue());
                dates[i] = dateObj.toLocaleString();
            }
            catch (NumberFormatException e) {
                // Keep the raw date string.
            }
        }

        // Time consuming loop to give the progress dialog
        // time to appear & paint.
        int dbidx = 0, dnflag = 0;

        // Runs 18 × 25000 = 450000 iterations.
        for (int gloo=0; gloo<18; gloo++) {
            for (int sure=0; sure<25000; sure++) {
                dbidx++;
                dnflag = 1-dnflag;
            }
        }
    }
}
