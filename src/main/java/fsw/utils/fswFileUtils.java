/*
 * Resolves a file name by trying local, then internal, then external storage; when none exists the
 * external handle is returned.
 */
package fsw.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import javax.annotation.Nullable;

public class fswFileUtils
{
	@Nullable
	public static FileHandle getFileHandle(String fileName)
	{
		FileHandle 	file;

		file = Gdx.files.local(fileName);

		if (!file.exists()) file = Gdx.files.internal(fileName);
		if (!file.exists()) file = Gdx.files.external(fileName);

		return file;
	}
}
