package org.jaltetix.store.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.jaltetix.note.FieldNote;

/*
	This class reads/writes NoteSets from/to a Vector: 
	each NoteSet is a reference to a particular FieldNoteStore
	along with some identification information (project name
	and note group name)
 */
public class NoteStore extends DataFile
{	
	/**
	 * Static, so all NoteStore instances share one list. Each constructor re-reads the file and
	 * replaces it, which drops any FieldNoteStores cached on the old sets.
	 */
	private static Vector theNoteSets = null;
	
	public NoteStore()
	{
		super(null);
		
		String baseDir = System.getProperty("baseDir");
		StringBuffer sb = new StringBuffer("");
		if (baseDir != null && baseDir.length() > 0)
		{
			sb.append(baseDir);
			sb.append(File.separator);
		}
		sb.append("FieldNote");
		sb.append(File.separator);
		sb.append("mcfeNoteStore");
		// The index file is [baseDir/]FieldNote/mcfeNoteStore.note, with tmpName ending in ".bak".
		this.fileName = sb.toString() + ".note";
		this.tmpName  = sb.toString() + ".bak";
		
		open(); // Open the file
		
		getNoteSets(); // Read the file contents
		
		close();
	}
	
	public Enumeration getProjectNames()
	{
		//	Return a unique set of project names
		Vector names = new Vector();
		for (int i=0; i<this.theNoteSets.size(); i++)
		{
			NoteSet aSet = (NoteSet)this.theNoteSets.elementAt(i);
			if (aSet != null)
			{
				boolean unique = true;
				for (int j=0; j<names.size(); j++)
				{
					if (((String)names.elementAt(j)).equals(aSet.projectName))
					{
						unique = false;
						break;
					}
				}
				
				if (unique)
					names.addElement(aSet.projectName);
			}
		}
		
		return names.elements();
	}
	
	public Enumeration getSetNames(String theProjectName)
	{
		//	Return an enumeration of note group (set) names for a
		//	given project
		Vector names = new Vector();
		if (theProjectName != null)
		{
			for (int i=0; i<this.theNoteSets.size(); i++)
			{
				NoteSet aSet = (NoteSet)this.theNoteSets.elementAt(i);
				if (aSet != null)
					if (theProjectName.equals(aSet.projectName))
						names.addElement(aSet.setName);
			}
		}
		
		return names.elements();
	}
	
	public Enumeration getNotes(String theProjectName, String theSetName)
	{
		Enumeration notes = null;
		
		// Does not create a missing set, so the result is null when the project/set pair is
		// unknown.
		FieldNoteStore aStore = this.getFieldNoteStore(theProjectName, theSetName, false);
		if (aStore != null)
			notes = aStore.getNotes();
		
		return notes;
	}
	
	/**
	 * Searches every set of the project in list order and returns the first note with this id.
	 * Each store visited on the way is loaded and cached.
	 */
	public FieldNote getNote(String theProjectName, String id)
	{
		FieldNote theNote = null;
		
		if (theProjectName != null && id != null)
		{
			// Identify the relevant field note store
			for (int i = 0; i<this.theNoteSets.size(); i++)
			{
				NoteSet aSet = (NoteSet)this.theNoteSets.elementAt(i);
				if (aSet != null && 
					aSet.projectName != null && aSet.setName != null)
				{
					// Also check that project name matches
					if (theProjectName.equals(aSet.projectName))
					{
						FieldNoteStore aStore = null;
						if (aSet.fieldNoteStore == null)
							aSet.fieldNoteStore =
								new FieldNoteStore(theProjectName, aSet.setName);
						aStore = aSet.fieldNoteStore;
						
						if (aStore != null)
						{
							theNote = aStore.getNote(id);
							if (theNote != null)
								break;
						}
					}
				}
			}
		}
		
		return theNote;
	}
	
	public boolean storeNote(FieldNote theNote, boolean writeToDisk)
	{
		// Important to be able to write to disk 
		// *as well as* to keep update in memory
		boolean success = false;
		
		if (theNote != null)
		{
			// writeToDisk is passed as the create flag. When it is false and the project/group
			// pair has no set, nothing is stored and false is returned.
			FieldNoteStore aStore = this.getFieldNoteStore(
																	 theNote.getProjectName(), theNote.getGroupName(), writeToDisk);
			if (aStore != null)
			{
				aStore.store(theNote); // Updates both memory & disk
				success = true;
			}
			else
				success = false;
		}
		
		return success;
	}


	/**
	 * Removes from memory only. The deletion reaches disk at the next store on that
	 * FieldNoteStore.
	 */
	public boolean deleteNote(String id, int inst, String projectName, String groupName)
	{
		boolean success = false;
		if (id != null)
		{
			FieldNoteStore aStore = this.getFieldNoteStore(
								projectName, groupName, false);
			if (aStore != null)
			{
				aStore.delete(id, inst);
				success = true;
			}
			else
				success = false;
		}
		return success;
	}
	
	/*
	Test contents of two Object[]s: note store works slightly differently
	to others.
	Note: two records are considered equal if they have identical project
	and set names. We need throw no exception if these fields in
	either object array are null.
	*/
	protected boolean recordsEqual(Object[] record1, Object[] record2)
	{
		boolean equal = false;
		if (record1.length == 2 && record2.length == 2)
		{
			if (record1[0] != null && record2[0] != null &&
				record1[1] != null && record2[1] != null)
			{
			if (((String)record1[1]).equals((String)record2[1]) &&
				((String)record1[0]).equals((String)record2[0]))
				equal = true;
			}
		}
		return equal;
	}
	
	/**
	 * Clearing the cached stores makes each one be rebuilt from its file on next access.
	 */
	private void getNoteSets()
	{
		//	Empty current Noteset vector, if it exists;
		//	release referenced FieldNoteStores, if they exist
		if (this.theNoteSets != null)
		{
			for (int i=0; i<theNoteSets.size(); i++)
			{
				NoteSet aSet = (NoteSet)theNoteSets.elementAt(i);
				if (aSet != null)
					if (aSet.fieldNoteStore != null)
						aSet.fieldNoteStore = null;
			}
		}
		
		//	Then re-read contents of file
		this.theNoteSets = new Vector();
		
		NoteSet aSet = this.getNoteSet(true);
		// Reading stops at the first missing or malformed record, so any sets after it are not
		// loaded.
		while( aSet != null )
		{
			this.theNoteSets.addElement(aSet);
			aSet = this.getNoteSet(false);
		}
	}
	
	private NoteSet getNoteSet(boolean first)
	{
		NoteSet aSet = null;
		Object[] record = this.getRecord(first);
		//	Process record; a missing or invalid record yields null
		if (record != null && record.length == 2 &&
			record[0] != null && record[1] != null)
			aSet = new NoteSet((String)record[0], (String)record[1]);
		return aSet;
	}
	
	public FieldNoteStore getFieldNoteStore(String theProjectName, 
																					String theSetName, boolean create)
	{
		FieldNoteStore	aStore = null;
		
		if (theProjectName != null && theSetName != null)
		{
			// Look for a field note store in the NoteSet Vector
			for (int i=0; i<this.theNoteSets.size(); i++)
			{
				NoteSet aSet = (NoteSet)this.theNoteSets.elementAt(i);
				if (aSet != null && 
					aSet.projectName != null && aSet.setName != null)
				{
					if (theProjectName.equals(aSet.projectName) &&
						theSetName.equals(aSet.setName))
					{
						if (aSet.fieldNoteStore == null)
							aSet.fieldNoteStore =
								new FieldNoteStore(theProjectName, theSetName);
						aStore = aSet.fieldNoteStore;
					}
				}
			}
		}
		
		if (create && aStore == null)
		{
			// First make a new NoteSet object,
			// then make and attach a store to it
			NoteSet aSet = new NoteSet(theProjectName, theSetName);
			aSet.fieldNoteStore = new FieldNoteStore(theProjectName, theSetName);
			// First update index
			store(aSet);
			aStore = aSet.fieldNoteStore;
		}
		
		return aStore;
	}
	
	private void store(NoteSet theSet)
	{
		//	Add set NoteSet to record, and to Vector
		if (theSet != null)
		{
			// The index is re-read after open() so the list matches the file before the new set is
			// written and appended.
			this.open(); // By default starts at top of file
			
			// First update the note set vector
			getNoteSets();
			
			// Test validity
			if (theSet.projectName != null && theSet.setName != null)
			{
				Object[] fields = new Object[2];
				
				// Project name
				fields[0] = theSet.projectName;
				// Set name
				fields[1] = theSet.setName;
				
				new File(fileName).getParentFile().mkdirs();
				store(fields);
				
				this.theNoteSets.addElement(theSet);
			}
			
			this.close();
		}
	}
	
	private class NoteSet
	{
		public String projectName;
		public String setName;
		public FieldNoteStore fieldNoteStore;
		
		public NoteSet(String projectName, String setName)
		{
			this.projectName = projectName;
			this.setName = setName;
			this.fieldNoteStore = null;
		}
	}
}
