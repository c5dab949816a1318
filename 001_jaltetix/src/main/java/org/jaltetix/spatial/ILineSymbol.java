/*
 * Attaches a symbol code and text label to an integer polyline, placing the symbol at its
 * bounding-box centre.
 */
package org.jaltetix.spatial;

/**
* This class determines the position and use of a renderable symbol for a given ILine.
*/
public class ILineSymbol extends ILine
{
    public int symbol;
    public String label;

    public ILineSymbol()
    {
        this(0, null);
    }

    public ILineSymbol(String label)
    {
        this(0, label);
    }

    public ILineSymbol(int symbol, String label)
    {
        this.symbol = symbol;
        this.label = label;
    }

    public void setSymbol(int symbol)
    {
        this.symbol = symbol;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getSymbol()
    {
        return symbol;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Centre uses integer division: x from 1 to 4 gives 1+3/2=2; a line with no points gives (0,
     * 0).
     */
    public IPoint getSymbolPos()
    {
        return ibBox().getICentre();
    }
}
