/*
 * Keeps an in-memory Hashtable of FieldNotes keyed by note id, one store per project and group,
 * filled on construction from a file of serialized notes at [baseDir/]FieldNote/project/group.obj.
 * Notes read from disk are re-stamped with this store's project and group names. store(note)
 * replaces the entry in the table and, by default, rewrites the whole file, first renaming the
 * existing file to a .bak backup. delete changes only the table, so it reaches disk at the next
 * full store().
 */
package org.jaltetix.store.file;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.jaltetix.io.LogWriter;
import org.jaltetix.note.FieldNote;

/*
	This class reads/writes FieldNotes from/to the file system
 */
public class FieldNoteStore
{
	public static final boolean debug = false;
	
	//	Container
	protected Hashtable theNotes;
	
	//	Identity
	protected String	projectName;
	protected String	groupName;
	protected String	fileName;
	
	public FieldNoteStore(String projectName, String groupName)
	{
		this.projectName = projectName;
		this.groupName	 = groupName;
		
		// A null or empty name falls back to "FieldNote", so the path always has both parts; for
		// example project "Survey" with group null gives FieldNote/Survey/FieldNote.obj.
		if (this.projectName == null || this.projectName.length() == 0)
			this.projectName = "FieldNote";
		if (this.groupName == null || this.groupName.length() == 0)
			this.groupName = "FieldNote";
		// The file name must be set before buildIndex, which opens it.
		setFileName();
		
		buildIndex();
	}
	
	protected void setFileName()
	{
		StringBuffer sb = new StringBuffer("");
		// Insert base directory
		String baseDir = System.getProperty("baseDir");
		// Without a baseDir the path is relative to the working directory; with baseDir "/data",
		// project "P" and group "G" on a '/' platform it becomes "/data/FieldNote/P/G.obj".
		if (baseDir != null && baseDir.length() > 0)
		{
			sb.append(baseDir);
			sb.append(File.separator);
		}
		sb.append("FieldNote");
		sb.append(File.separator);
		sb.append(this.projectName);
			sb.append(File.separator);
		sb.append(this.groupName);
		sb.append(".obj");
		
		this.fileName = sb.toString();
	}
	
	protected synchronized void buildIndex()
	{
		if (theNotes == null)
			theNotes = new Hashtable();
		
		try
		{
			FileInputStream fis = new FileInputStream(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			
			FieldNote note = null;
			try
			{
				//	Read notes until the end of the file is reached
				while( true )
				{
					// The file holds no count of its notes, so reading stops only when
					// EOFException is thrown.
					note = (FieldNote)ois.readObject();
					
					String projectName = note.getProjectName();
					// A note is forced into this store's project and group even when it was saved
					// under other names.
					if (projectName == null || projectName.length() == 0
						|| !projectName.equals(this.projectName))
						note.setProjectName(this.projectName);

					String groupName = note.getGroupName();
					if (groupName == null || groupName.length() == 0
						|| !groupName.equals(this.groupName))
						note.setGroupName(this.groupName);
					
					String id = note.getId();
					// When the file holds the same id twice, the later note wins.
					if (theNotes.containsKey(id))
						theNotes.remove(id);
					theNotes.put(id, note);
				}
			}
			catch (EOFException ef)
			{
				ois.close();
			}
		}
		catch (Exception e)
		{
			// A missing file, as on first use, also ends up here and leaves the table empty; a
			// failure partway through keeps the notes read so far.
			LogWriter.write("FieldNoteStore",
								 "Failed to build index " + fileName + " " + e.toString());
		}
	}
	
	public Enumeration getNotes()
	{
		Enumeration notes = null;
		if (theNotes != null)
			notes = theNotes.elements();
		return notes;
	}
	
	public FieldNote getNote(String id)
	{
		FieldNote note = null;
		if (theNotes != null && id != null)
			note = (FieldNote)theNotes.get(id);
		return note;
	}
	
	public void store(FieldNote note)
	{
		store(note, true);
	}
	
	public synchronized void store(FieldNote note, boolean writeToDisk)
	{
		if (note != null)
		{
			try
			{
				//	Write note to container, replacing any existing one
				String id = note.getId();
				if (theNotes.containsKey(id))
					theNotes.remove(id);
				theNotes.put(id, note);
				
				if (writeToDisk)
				{
					//	Rewrite the file as a whole
					store();
				}
			}
			catch (Exception e)
			{
				LogWriter.write("FieldNoteStore.store",
									 "Failed save " + fileName + " " + e.toString());
				e.printStackTrace(System.out);
			}
		}
	}
	
	//	Write the container contents to disk (overwriting existing file)
	public synchronized void store()
	{
		try
		{
			// This file may already exist: if so, create back-up first
			File file = new File(fileName);
			// Only one previous version survives, because any older .bak is deleted first.
			if (file.exists())
			{
				File bkup = new File(fileName + ".bak");
				if (bkup.exists())
					bkup.delete();
				file.renameTo(bkup);
			}
			
			// Creates the FieldNote/project directory on the first save.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			Enumeration notes = theNotes.elements();
			while( notes.hasMoreElements() )
				oos.writeObject((FieldNote)notes.nextElement());
			oos.close();
		}
		catch (Exception e)
		{
			LogWriter.write("FieldNoteStore.store",
								 "Failed complete save " + fileName + " " + e.toString());
			e.printStackTrace(System.out);
		}
	}
	
	public void delete(String name, int inst)
	{
		// The key is built from the name and instance number in the same way as the ids the table
		// is keyed by.
		String id = FieldNote.getId(name, inst);
		if (theNotes.containsKey(id))
			theNotes.remove(id);
	}
}
