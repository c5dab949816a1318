package org.jaltetix.spatial;

import org.w3c.dom.Element;

/**
* This class provides convenient methods for converting geometry XML to actual spatial geometries.
*/
public class GeometryFactory
{
    /**
     * Builds a geometry from a "point", "box" or "line" element. A null element, an unknown tag or
     * a failed parse gives null.
     */
    public static Geometry getGeometry(Element xml)
    {
        Geometry geom = null;

        if (xml != null) {
            String tag = xml.getTagName();

            if (tag.equals("point")) {
                Point p = new Point();

                if (p.fromXML (xml)) {
                    geom = p;
                    String pz = xml.getAttribute("z");

                    // A non-empty z attribute turns the result into a Point3D. A non-numeric z
                    // fails the parse, giving null.
                    if (pz != null && pz.length() > 0) {
                        try { geom = new Point3D(p.getX(), p.getY(), Double.valueOf(pz).doubleValue()); }
                        catch (NumberFormatException e) { geom = null; }
                    }
                }
            }
            else if (tag.equals("box")) {
                Box b = new Box();

                if (b.fromXML(xml)) geom = b;
            }
            else if (tag.equals("line")) {
                Line l = new Line();

                if (l.fromXML(xml)) geom = l;
            }
        }

        return geom;
    }

}
