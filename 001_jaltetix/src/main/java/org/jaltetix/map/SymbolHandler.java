/*
 * Draws the field notes of one named view onto a map graphics context and remembers where each was
 * drawn, so a screen tap can be matched to a note. Notes come from the shared NoteLoader. Each
 * point or line geometry is projected through the controller from world to internal to screen
 * coordinates. Every drawn geometry records a NoteSymbol keyed by note id. testSymbolHit searches
 * those records, so hits reflect the latest draw until clear or removeNote drops entries.
 */
package org.jaltetix.map;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;

import org.jaltetix.note.FieldNote;
import org.jaltetix.note.NoteLoader;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.ILine;
import org.jaltetix.spatial.IPoint;
import org.jaltetix.spatial.Line;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.SpatialReferenceSystem;

/**
 * Draw notes onto the subject of a map view. 
 */
public class SymbolHandler {
	private FieldMapPrefs thePrefs;
	private MapController theController;
	/**
	 * Maps note id to its last recorded symbol; a note with several geometries keeps only the one
	 * drawn last, since put replaces an entry with the same key.
	 */
	private Hashtable theSymbols;
	private MapWindow mapWindow; 
	
	public SymbolHandler(MapController mapController) {
		theController = mapController;
		thePrefs = FieldMapPrefs.getPrefs();
		mapWindow = theController.getMapWindow();
		theSymbols = new Hashtable();
	}

	public void clear() {
		theSymbols.clear();
	}


	public void draw(Graphics g, String viewName) {
		g.setColor(Color.magenta);
		Enumeration e = NoteLoader.getLoader().getNotes();
		while (e.hasMoreElements()) {
			FieldNote note = (FieldNote)e.nextElement();
			// Only notes whose group name equals the view name are drawn.
			if (note.getGroupName().equals(viewName)) {
				drawNote(g, note);
			}
		}
	}
	
	public void drawNote(Graphics g, FieldNote note) {
		
		g.setColor(Color.black);
		String id = note.getId();
		int type = note.getType();
		
		Enumeration e = note.getSpatialCoverage();
		while (e.hasMoreElements()) {
			SpatialObject spob = (SpatialObject)e.nextElement();
			SpatialReferenceSystem srs = spob.getSRS();
			Geometry g2 = spob.getGeometry();
			if (g2 != null) {
				IPoint p = null;
				if (g2 instanceof Point) {
					p = scalePoint((Point)g2, srs);
					addSymbol(id, type, p);
				} else if (g2 instanceof Line) {
					// Each vertex gets a 6-pixel circle, and from the second vertex on a segment
					// joins it to the previous one; nextx and nexty keep the previous vertex
					// before lastx and lasty move on.
					int lastx = 0;
					int lasty = 0;
					Line l = (Line)g2;
					int numPoints = l.numPoints();
					ILine il = new ILine();
					for (int i = 0; i < numPoints; i++) {
						Point tmp = l.getPoint(i);
						IPoint ip = scalePoint(tmp, srs);
						il.addPoint(ip);
						int nextx = lastx;
						int nexty = lasty;
						lastx = ip.getX();
						lasty = ip.getY();
						int centreX = lastx;
						int centreY = lasty;
						g.drawOval(centreX-3, centreY-3, 6, 6);
						if (i > 0) g.drawLine(nextx, nexty, lastx, lasty);
					}
					// Icon and label go at the line's centre, while the whole screen-space line is
					// stored for hit testing.
					p = il.getICentre();
					addSymbol(id, type, il);
				}
				if (p != null) {
					int x = p.getX();
					int y = p.getY();
					// Types outside the symbol range fall back to the generic note symbol in
					// drawIcon.
					mapWindow.drawIcon(g, type, x, y);

					if (thePrefs.showNoteLabels && id != null) {
						// The id is drawn 9 pixels right of the icon centre, with its baseline at
						// the centre's y.
						g.drawString(id, x + 9, y);
					}
				}
			}
		}
	}
	
	/**
	 * Two-step projection: from the point's reference system into controller internal coordinates,
	 * then to screen pixels.
	 */
	private IPoint scalePoint(Point p, SpatialReferenceSystem srs) {
		IPoint internal = theController.worldToInternal(p, srs);
		IPoint screen = theController.worldToScreen(internal);
		return screen;
	}
	
	/**
	 * The label must not be null, since Hashtable rejects null keys.
	 */
	public void addSymbol(String label, int type, Geometry g) {
		NoteSymbol ns = new NoteSymbol(label,type,g);
		theSymbols.put(label,ns);
	}
	
	public boolean exists(String label) {
		return theSymbols.containsKey(label);
	}
	
	public void removeNote(String label) {
		theSymbols.remove(label);
	}

	/**
	 * Returns the label of the stored symbol nearest the tap within a square of half-side tol, or
	 * null if none lies inside; lines are tested by their centre. With tol 5 and a tap at
	 * (100,100), a point at (103,104) lies inside at distance 5.
	 */
	public String testSymbolHit(int screenx, int screeny, int tol) {
		String ss = null;
		SymbolHandler.NoteSymbol np = null;
		theSymbols.size();
		float dbest = 0;
		int tx1 = screenx - tol;
		int ty1 = screeny - tol;
		int tx2 = screenx + tol;
		int ty2 = screeny + tol;
			
		for (Enumeration e = theSymbols.elements(); e.hasMoreElements(); ) {
			SymbolHandler.NoteSymbol ns = (SymbolHandler.NoteSymbol)e.nextElement();
			Geometry g = ns.geom;
			int tx = 0;
			int ty = 0;
			if (g instanceof IPoint) {
				tx = ((IPoint)g).getX();
				ty = ((IPoint)g).getY();
			} else if (g instanceof ILine) {
				IPoint centre = ((ILine)g).getICentre();
				tx = centre.getX();
				ty = centre.getY();
			}
			if (tx1 <= tx && tx2 >= tx && ty1 <= ty && ty2 >= ty) {
				float d = (float)Math.sqrt((screenx-tx)*(screenx-tx)+(screeny-ty)*(screeny-ty));
				if (np == null) {
					dbest = d;
					np = ns;
				} else if (d < dbest) {
					dbest = d;
					np = ns;
				}
			}
		}
		if (np != null) ss = np.label;
		
		return ss;
	}
	
	/**
	 * Label, symbol type and screen-space geometry of a note as recorded at draw time.
	 */
	public class NoteSymbol {
		public String label;
		public Geometry geom;
		public int sym;
		public NoteSymbol(String l, int s, int x, int y) {
			this(l, s, new IPoint(x, y));
		}
		public NoteSymbol(String l, int s, Geometry g) {
			label = l;
			sym = s;
			geom = g;
		}
	}

}
