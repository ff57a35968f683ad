/*
 * Pairs a parsed SCML data tree with the file handle it came from.
 */
package src.entity;

import com.badlogic.gdx.files.FileHandle;
import com.brashmonkey.spriter.Data;

class SCMLFileData
{
	public FileHandle fileHandle;
	public Data data;	
}
