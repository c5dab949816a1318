/*
 * Map layer for field notes, reporting its kind as the note layer type.
 */
package org.jaltetix.map;

public class NoteMapLayer extends MapLayer {

	public NoteMapLayer(String n, String d) {
		super(n,d);
	}
	
	public char getType() {
		return MapConst.NOTE_MAP_LAYER;
	}
}
