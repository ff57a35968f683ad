/*
 * Holds one level's layout as an integer grid parsed from text, together with the level number,
 * time and version passed in.
 */
package src.entity;

import fsw.utils.fswString;

public class cLevelChunk
{
    public int level;
    public int[][] matrix;
    public int version;
    public int width;
    public int height;
    public int time;
    
    public cLevelChunk(int level, int time, String matrixInString, int version)
    {
        this.level = level;
        this.time = time;
        this.version = version;
        this.width = 0;
        this.height = 0;
        parseMatrixString(matrixInString);
    }
	
	private void parseMatrixString(String data) {
        String[] rows;
        String rowString;
        String[] cols;
        
        // Rows are split on CRLF when any CRLF appears, otherwise on LF.
        if (data.contains("\r\n")) {    
        	rows = data.split("\r\n");
        }
        else {
        	rows = data.split("\n");
        }
        
        width = 0;
        height = 0;

        for (int i=0;i<rows.length;i++) {
            rowString = rows[i];
            // Bracket and whitespace patterns are removed through fswString before the row is
            // split on commas.
            rowString = fswString.replaceFirst(rowString, "\\[", "");
            rowString = fswString.replaceFirst(rowString, "[", "");
            rowString = fswString.replaceFirst(rowString, "]", "");
            rowString = fswString.replaceFirst(rowString, "]", "");
            rowString = fswString.replaceAll(rowString, "\\s", "");
            cols = rowString.split(",");

            // Width comes from the first row and height from the row count. The grid is indexed
            // column first, so rows 1,2 and 3,4 give matrix[1][0] = 2 and matrix[0][1] = 3. Later
            // rows with fewer values throw, extra values are ignored, and empty or non-numeric
            // entries fail in parseInt.
            if (width == 0) {
                width = cols.length;
                height = rows.length;
                matrix = new int[width][height];
            }
            for (int j=0; j<width; j++) {
                matrix[j][i] = Integer.parseInt(cols[j]);
            }
        }
    }
}
