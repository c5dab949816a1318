package org.jaltetix.store.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jaltetix.io.LogWriter;
import org.jaltetix.map.MapConst;
import org.jaltetix.map.MapLayer;
import org.jaltetix.map.VectorMapStoreIF;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.IBox;
import org.jaltetix.spatial.ILine;
import org.jaltetix.spatial.ILineSymbol;
import org.jaltetix.spatial.IPoint;
import org.jaltetix.spatial.IPointSymbol;

/*
	This class stores vector Maps, one geometry a line in internal units:
	id <tab> type code <tab> marker <tab> label <tab> x1 y1 x2 y2 ...
	Points hold one coordinate pair; a labelled line's symbol sits at the
	centre of its box.
*/
public class VectorMapStore extends MapLayerStore
	implements VectorMapStoreIF
{
	// The read under way, null when the next read starts at the first record
	private BufferedReader in;
	
	/*
		Constructor
	*/
	public VectorMapStore(MapLayer mapLayer)
	{
		super(mapLayer);
		
		in = null;
		extension = MapConst.VECTOR_EXT;
	}
	
	/*
		Next geometry whose box overlaps the clip box (null for all),
		or null after the last, when the next call starts again
	*/
	public synchronized int[] getGeometryAsIntArray(final IBox cb)
	{
		try
		{
			if (in == null)
			{
				if (!new File(getFileName()).exists())
					return null;
				in = new BufferedReader(new FileReader(getFileName()));
			}
			String line;
			while ((line = in.readLine()) != null)
			{
				int[] geom = toIntArray(line);
				if (geom != null && (cb == null || cb.overlap(boxOf(geom))))
					return geom;
			}
		}
		catch (IOException e)
		{
			LogWriter.write("VectorMapStore", e.toString());
		}
		resetRead();
		return null;
	}
	
	/*
		Replace the record with the geometry's id, or else append it
	*/
	public synchronized boolean store(final Geometry geom)
	{
		String record = toRecord(geom);
		if (record == null)
			return false;
		resetRead();
		Vector lines = new Vector();
		boolean replaced = false;
		String prefix = geom.getId() + "\t";
		try
		{
			if (new File(getFileName()).exists())
			{
				BufferedReader reader = new BufferedReader(new FileReader(getFileName()));
				String line;
				while ((line = reader.readLine()) != null)
				{
					if (!replaced && line.startsWith(prefix))
					{
						line = record;
						replaced = true;
					}
					lines.addElement(line);
				}
				reader.close();
			}
			if (!replaced)
				lines.addElement(record);
			return write(lines, false);
		}
		catch (IOException e)
		{
			LogWriter.write("VectorMapStore", "store: " + e.toString());
			return false;
		}
	}
	
	/*
		Add the geometry at the end of the layer
	*/
	public synchronized boolean append(final Geometry geom)
	{
		String record = toRecord(geom);
		if (record == null)
			return false;
		resetRead();
		Vector lines = new Vector();
		lines.addElement(record);
		return write(lines, true);
	}
	
	private boolean write(Vector lines, boolean append)
	{
		try
		{
			checkDirs();
			BufferedWriter out = new BufferedWriter(new FileWriter(getFileName(), append));
			for (int i = 0; i < lines.size(); i++)
			{
				out.write((String)lines.elementAt(i));
				out.newLine();
			}
			out.close();
			return true;
		}
		catch (IOException e)
		{
			LogWriter.write("VectorMapStore", "write: " + e.toString());
			return false;
		}
	}
	
	private void resetRead()
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
			in = null;
		}
	}
	
	/*
		The file record of a geometry, null for a type that is not stored
	*/
	private String toRecord(Geometry geom)
	{
		int code;
		int marker = 0;
		String label = null;
		StringBuffer coords = new StringBuffer();
		if (geom instanceof IPoint)
		{
			IPoint p = (IPoint)geom;
			code = MapConst.VECTOR_POINT;
			if (geom instanceof IPointSymbol)
			{
				marker = ((IPointSymbol)geom).getSymbol();
				label = ((IPointSymbol)geom).getLabel();
			}
			coords.append(p.getX()).append(' ').append(p.getY());
		}
		else if (geom instanceof ILine && ((ILine)geom).numPoints() > 0)
		{
			ILine l = (ILine)geom;
			code = MapConst.VECTOR_LINE;
			if (geom instanceof ILineSymbol)
			{
				code = MapConst.VECTOR_LINE_LABELLED;
				marker = ((ILineSymbol)geom).getSymbol();
				label = ((ILineSymbol)geom).getLabel();
			}
			for (int i = 0; i < l.numPoints(); i++)
			{
				if (i > 0)
					coords.append(' ');
				coords.append(l.getPoint(i).getX()).append(' ').append(l.getPoint(i).getY());
			}
		}
		else
			return null;
		return geom.getId() + "\t" + code + "\t" + marker + "\t" +
			(label == null ? "" : label) + "\t" + coords;
	}
	
	/*
		The int array that VectorMapPainter reads, null for a bad record
	*/
	private int[] toIntArray(String line)
	{
		String[] f = line.split("\t", -1);
		if (f.length != 5)
			return null;
		try
		{
			int code = Integer.parseInt(f[1]);
			int marker = Integer.parseInt(f[2]);
			byte[] label = f[3].getBytes();
			StringTokenizer st = new StringTokenizer(f[4]);
			int m = st.countTokens() / 2;
			if (m == 0)
				return null;
			int[] xy = new int[2 * m];
			for (int i = 0; i < xy.length; i++)
				xy[i] = Integer.parseInt(st.nextToken());
			int[] geom;
			int pos = 1;
			if (code == MapConst.VECTOR_POINT || code == MapConst.VECTOR_POINT_ORIENTED ||
				code == MapConst.VECTOR_POINT_LABELLED || code == MapConst.VECTOR_LINE_LABELLED)
			{
				boolean labelledLine = code == MapConst.VECTOR_LINE_LABELLED;
				geom = new int[5 + label.length + (labelledLine ? 1 + 2 * m : 0)];
				IPoint at = labelledLine ? boxOf(xy, 0).getICentre() : new IPoint(xy[0], xy[1]);
				geom[pos++] = at.getX();
				geom[pos++] = at.getY();
				geom[pos++] = marker;
				geom[pos++] = label.length;
				for (int i = 0; i < label.length; i++)
					geom[pos++] = label[i];
				if (!labelledLine)
				{
					geom[0] = code;
					return geom;
				}
			}
			else
				geom = new int[2 + 2 * m];
			geom[0] = code;
			geom[pos++] = m;
			System.arraycopy(xy, 0, geom, pos, xy.length);
			return geom;
		}
		catch (NumberFormatException e)
		{
			LogWriter.write("VectorMapStore", "bad record: " + line);
			return null;
		}
	}
	
	/*
		Box of the coordinate pairs that end the int array
	*/
	private static IBox boxOf(int[] geom)
	{
		int code = geom[0];
		int start;
		if (code == MapConst.VECTOR_POINT || code == MapConst.VECTOR_POINT_ORIENTED ||
			code == MapConst.VECTOR_POINT_LABELLED)
			return new IBox(geom[1], geom[2], geom[1], geom[2]);
		start = (code == MapConst.VECTOR_LINE_LABELLED) ? 6 + geom[4] : 2;
		return boxOf(geom, start);
	}
	
	private static IBox boxOf(int[] xy, int start)
	{
		IBox box = new IBox(xy[start], xy[start + 1], xy[start], xy[start + 1]);
		for (int i = start + 2; i + 1 < xy.length; i += 2)
			box.grow(new IPoint(xy[i], xy[i + 1]));
		return box;
	}
}
