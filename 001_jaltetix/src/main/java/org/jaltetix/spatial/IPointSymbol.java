/*
 * Extends an integer point with a symbol code and a text label; every constructor funnels into the
 * four-argument one, and the shorter forms default symbol to 0 and label to null.
 */
package org.jaltetix.spatial;

/**
* An IPointSymbol class represents an IPoint which has a renderable symbol and label attached.
*/
public class IPointSymbol extends IPoint
{
    public int symbol;
    public String label;

    public IPointSymbol()
    {
        this(0, 0, 0, null);
    }

    public IPointSymbol(int x, int y)
    {
        this(x, y, 0, null);
    }

    /**
     * Copies only the coordinates of p, so later changes to p do not move this symbol.
     */
    public IPointSymbol(IPoint p)
    {
        this(p.X, p.Y, 0, null);
    }

    public IPointSymbol(int x, int y, int symbol, String label)
    {
        super(x, y);

        this.symbol = symbol;
        this.label = label;
    }

    public IPointSymbol(IPoint p, int symbol, String label)
    {
        this(p.X, p.Y, symbol, label);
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

 }
