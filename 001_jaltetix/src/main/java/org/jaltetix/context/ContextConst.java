/*
 * Constant element names for context entries of location, GPS and velocity, and for field notes
 * and their request, group, spatial and update messages.
 */
package org.jaltetix.context;

public class ContextConst {

	// standard context element names
	public final static String POINT = "location.point";
	public final static String REGION = "location.region";
	public final static String GPS = "gps";
	public final static String VELOCITY = "velocity";

	// field note element names
	public final static String NOTE = "FieldNotes";
	public final static String PROJECT = "project";

	public final static String NOTE_REQUEST = "FieldNote.request";
	public final static String NOTE_GROUP = "FieldNote.group";
	public final static String NOTE_LOC = "FieldNote.spatial";
	public final static String NOTE_CHANGE= "FieldNote.update";

}
