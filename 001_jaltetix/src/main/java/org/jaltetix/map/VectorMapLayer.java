package org.jaltetix.map;

import java.awt.Color;

/**
 * Class to define a generic vector map layer i.e. one which stores
 * vector descriptions of geographic objects and their attributes.
 *
 */

public class VectorMapLayer extends MapLayer
{

  private Color theColour;



  public VectorMapLayer(final String map, final String layer)
  {
    super(map,layer);
    // Layers stay black until a colour is set.
    theColour = new Color(0,0,0);
  }


  //
  // Accessor methods
  //

  public char getType()
  {
    return MapConst.VECTOR_MAP_LAYER;
  }

  public Color getColour()
  {
    return theColour;
  }

  public int getColourAsInt()
  {
    // mask out transparency [well alpha]

    return theColour.getRGB()&0x00ffffff;
  }


  //
  // Mutators
  //

  public void setColour(final int cStored)
  {
    // new Color(int) reads only the low 24 bits and makes the colour opaque, matching what
    // getColourAsInt returns.
    theColour = new Color(cStored);
  }

  public void setColour(final Color aColour)
  {
    theColour = aColour;
  }

  public void setColour(final int red, final int green, final int blue)
  {
    theColour = new Color(red,green,blue);
  }
}
