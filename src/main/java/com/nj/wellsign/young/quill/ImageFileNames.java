package com.nj.wellsign.young.quill;

import java.util.UUID;

public class ImageFileNames
{
	/** imageFileName(uuid)
	 * 
	 * Get the JPG file name for the given id.
	 * 
	 * @param id  UUID to build the file name from
	 * @return	JPG file name
	 */
	public static String imageFileName(UUID id)
	{	return ImageItem2.fileName(id, ImageItem2.FileType.FILETYPE_JPG);
	}
}
