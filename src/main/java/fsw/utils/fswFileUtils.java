package fsw.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import javax.annotation.Nullable;

public class fswFileUtils
{
	/**
	 * Tries local, then internal, then external storage. If none of them exists, the external
	 * handle is still returned, so check exists() before reading.
	 */
	@Nullable
	public static FileHandle getFileHandle(String sYamlFileName)
	{
		FileHandle 	yamlFile;

		yamlFile = Gdx.files.local(sYamlFileName);

		if (!yamlFile.exists()) yamlFile = Gdx.files.internal(sYamlFileName);
		if (!yamlFile.exists()) yamlFile = Gdx.files.external(sYamlFileName);

		return yamlFile;
	}
}
