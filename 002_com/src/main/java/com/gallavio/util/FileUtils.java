package com.gallavio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for copying, deleting and naming files by path string.
 */
public class FileUtils
{

	/**
	 * Copies the contents of one file into another.
	 * 
	 * @param infile the input file.
	 * @param outfile the output file.
	 * @param append specifies if the output file should be appended or overwritten.
	 * @exception IOException this method does not catch exceptions so if there is a problem with the copying, one must expect
	 *            an IOException to be thrown.
	 */
	public static void copyFile(String infile, String outfile, boolean append) throws IOException
	{
		FileInputStream in= new FileInputStream(infile);
		// append true writes after existing content; false truncates outfile first.
		FileOutputStream out= new FileOutputStream(outfile, append);
		byte[] buffer= new byte[8192];
		int bytes_read= -1;
		// Copies in chunks of up to 8192 bytes. read returns -1 only at end of file, so a short
		// read just writes fewer bytes.
		while((bytes_read= in.read(buffer, 0, buffer.length)) != -1)
		{
			out.write(buffer, 0, bytes_read);
		}
		in.close();
		out.close();
	}

	/**
	 * Deletes the file beloning to path. The result of the deletion is not checked.
	 * 
	 * @param path the path to the file to delete.
	 */
	public static void deleteFile(String path) throws IOException
	{
		// The boolean result of delete is discarded, so a missing file or a failed delete raises
		// nothing.
		new File(path).delete();
	}

	/**
	 * Produces a whole file path for each filename contained the array "filenames".
	 * <p>
	 * Example. Calling toFilePaths("/home/user/tmp", new String[] {"aFile1.txt", "aFile2.txt"}) results in {"/home/user/tmp/aFile1.txt", "/home/user/tmp/aFile2.txt"}.
	 * </p>
	 * 
	 * @param baseDirectory the base directory for all files in the array.
	 * @param filenames the array of filenames each containing just a filename.
	 * @return the String[] containing the whole file paths of all input files.
	 */
	public static String[] toFilePaths(String baseDirectory, String[] filenames)
	{
		String[] files= new String[filenames.length];
		for (int q= 0; q < filenames.length; q++)
		{
			// A separator is always inserted, so a baseDirectory ending in one yields a doubled
			// separator.
			files[q]= baseDirectory + File.separator + filenames[q];
		}
		return files;
	}

	/**
	 * Extracts the filename from a complete filepath.
	 * <p>
	 * Example. Calling toFileName("/home/user/tmp/aFile.txt") results in "aFile.txt".
	 * </p>
	 * 
	 * @param filepath the filepath to get the filename from.
	 * @return the filename belonging to the filepath.
	 */
	public static String toFileName(String filepath)
	{
		String filename= filepath;
		// If the path holds any backslash, only backslashes count as separators. Example:
		// "a/b\c/d" gives "c/d". A path with no separator is returned unchanged.
		if (filepath.indexOf("\\") != -1)
		{
			filename= filename.substring(filename.lastIndexOf("\\") + 1);
		}
		else if (filepath.indexOf("/") != -1)
		{
			filename= filename.substring(filename.lastIndexOf("/") + 1);
		}
		return filename;
	}

	/**
	 * Extracts the filenames belonging to file path in the filepaths array.
	 * <p>
	 * Example. Calling toFileNames({"/home/user/tmp/aFile1.txt", "/home/user/tmp/aFile2.txt"}) results in {"aFile1.txt", "aFile2.txt"}.
	 * </p>
	 * <p>
	 * This method works even if the different filepaths belong to different directories!
	 * </p>
	 * 
	 * @param filepaths the String[] to extract the filenames from.
	 * @return the filenames belonging to the filepaths
	 */
	public static String[] toFileNames(String[] filepaths)
	{
		String[] filenames= new String[filepaths.length];
		for (int q= 0; q < filepaths.length; q++)
		{
			filenames[q]= toFileName(filepaths[q]);
		}
		return filenames;
	}

}
