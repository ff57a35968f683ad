/*
 * Parses a libGDX text atlas file into one AtlasRegionInfo per region. The file layout is strict:
 * after five header lines, each non-empty line gives a region name. The six lines after it are
 * read in a fixed order as rotate, xy, size, orig, offset and index. Each value is the trimmed
 * text between the first colon and the next, and index is parsed as an int. Reading stops at end
 * of file. An IOException is rethrown as a RuntimeException that names the file.
 */
package fsw.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;

public class fswAtlasMetadataLoader {
	static class AtlasRegionInfo  {
		public String name;
		public boolean rotate;
		public String xy;
		public String size;
		public String orig;
		public String offset;

		public int index;
	}

	public Array<AtlasRegionInfo> loadMetadata(FileHandle fileHandle) {
		Array<AtlasRegionInfo> textureAtlasEntries = new Array<AtlasRegionInfo>();

		try (BufferedReader reader = fileHandle.reader(2048)) {

			//skip the five header lines of the atlas file
			reader.readLine();
			reader.readLine();
			reader.readLine();
			reader.readLine();
			reader.readLine();

			String line;

			while ((line = reader.readLine()) != null) {
				if (line.isEmpty()) continue;

				AtlasRegionInfo regionInfo = new AtlasRegionInfo();

				regionInfo.name = line;
				regionInfo.rotate = Boolean.parseBoolean(reader.readLine().split(":")[1].trim());
				regionInfo.xy = reader.readLine().split(":")[1].trim();
				regionInfo.size = reader.readLine().split(":")[1].trim();
				regionInfo.orig = reader.readLine().split(":")[1].trim();
				regionInfo.offset = reader.readLine().split(":")[1].trim();
				regionInfo.index = Integer.parseInt(reader.readLine().split(":")[1].trim());

				textureAtlasEntries.add(regionInfo);
			}

			try {
				reader.close();
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}

		} catch (IOException e) {
			throw new RuntimeException("Error reading atlas file " + fileHandle, e);
		}

		return textureAtlasEntries;
	}
}
