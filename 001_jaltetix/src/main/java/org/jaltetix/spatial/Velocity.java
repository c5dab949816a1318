package org.jaltetix.spatial;

import java.io.Serializable;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Velocity - contains either
 * <ul>
 * <li> speed over ground and direction of travel
 * <li> north, east, up velocity vector
 * </ul>
 *
 */
public class Velocity implements Serializable, ConteXtML {

    /**
     * These values are the indexes into VEL_NAME, so the two must stay in step.
     */
    public static final int VEL_SOG_MPS = 0;     // speed over ground, m/s
    public static final int VEL_SOG_KPH = 1;     // speed over ground, km/h
    public static final int VEL_SOG_MPH = 2;     // speed over ground, mph
    public static final int VEL_ENU = 3;         // e,n,u velocity vector, m/s

    /**
     * setMode and getMode map between these names and the mode numbers by position. VEL_ENU must
     * remain the last index.
     */
    public static final String[] VEL_NAME = {"m/s","km/h","mph","m/s (ENUp)"};
    
    /**
     * Miles per hour in one metre per second. Dividing by it converts mph back to m/s.
     */
    public static final float MPS2MPH = 2.236932f;

    public static final float M2F = 3.28084f;
    
    public static final float KNOTS2MPS = 0.5147733f;


    public int mode;

    /**
     * velocity vector element, up axis
     */
    public float dz;

    /**
     * velocity vector element, north axis
     */
    public float dy;

    /**
     * velocity vector element, east axis
     */
    public float dx;

    /**
     * speed in direction of travel
     */
    public float vel;
    
     /**
     * direction (0 - 359.0 degrees)
     */
    public float dir;

    /**
     * The time associated with this velocity.
     */
    public float t;



    public Velocity() {
        this.mode = VEL_SOG_MPS;
        this.dx = 0.0f;
        this.dy = 0.0f;
        this.dz = 0.0f;
        this.vel = 0.0f;
        this.dir = 0.0f;
        this.t = 0.0f;
    }

    /**
     * The argument must not be null. All fields are copied, including those the current mode does
     * not use.
     */
    public Velocity(Velocity v) {
        this.mode = v.mode;
        this.dx = v.dx;
        this.dy = v.dy;
        this.dz = v.dz;
        this.vel = v.vel;
        this.dir = v.dir;
        this.t = v.t;
    }

    /**
     * @param o   the Object being compared to this Velocity
     *
     * @return true if the values of this object are equal to the values of o.
     */
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof Velocity) {
            Velocity v = (Velocity)o;
            // Speed-over-ground modes compare only vel and dir, and ENU compares only the vector.
            // The other object's mode is never checked.
            if (this.mode == VEL_SOG_MPS || this.mode == VEL_SOG_KPH
                || this.mode == VEL_SOG_MPH) {
                equals =  (this.vel == v.vel && this.dir == v.dir);
            } else {
                equals = (this.dx == v.dx && this.dy == v.dy
                          && this.dz == v.dz);
            }
        }
        return equals;
    }

    public void setMode(String mode) {
        // A name that matches no entry leaves the mode unchanged. A null name throws
        // NullPointerException.
        for(int i = 0; i <= VEL_ENU; i++) {
            if (mode.equals(VEL_NAME[i])) {
                this.mode = i;
                break;
            }
        }
    }

    public String getMode() {
        return VEL_NAME[this.mode];
    }

    /**
     * @return  the current speed in the unit of the current mode
     * @see  setMode()
     */
    public float getSpeed() {
        float vel = 0;
        if (this.mode == VEL_SOG_MPS  || this.mode == VEL_SOG_KPH
            || this.mode == VEL_SOG_MPH) {
            vel = this.vel;
        } else if (this.mode == VEL_ENU) {
            // compute ENUp velocity vector
            vel = (float)Math.sqrt(this.dx * this.dx + this.dy * this.dy);
        }
        return vel;
    }

    /**
     * @return  the current speed as the specified mode.
     * @see  Velocity.VEL_NNN
     */
    public float getSpeed(int velMode) {
        float vel = 0f;
        if (this.mode == velMode) {
            vel = this.getSpeed();
        } else {
            // km/h is m/s times 3.6. For example, 10 m/s gives 36 km/h or about 22.37 mph.
            if (this.mode == VEL_SOG_MPS || this.mode == VEL_ENU) {
                if (velMode == VEL_SOG_KPH) {
                    vel = this.getSpeed() * 3.6f;
                } else if (velMode == VEL_SOG_MPH) {
                    vel = this.getSpeed() * MPS2MPH;
                } else if (velMode == VEL_SOG_MPS || velMode == VEL_ENU) {
                    // both are m/s
                    vel = this.getSpeed();
                }
            } else if (this.mode == VEL_SOG_KPH) {
                if (velMode == VEL_SOG_MPH) {
                    // Converts km/h to m/s first, then to mph. For example, 36 km/h gives 10 m/s,
                    // which is about 22.37 mph.
                    vel = this.getSpeed() * MPS2MPH / 3.6f;
                } else {
                    vel = this.getSpeed() / 3.6f;
                }
            } else if (this.mode == VEL_SOG_MPH) {
                if (velMode == VEL_SOG_KPH) {
                    vel = this.getSpeed() * 3.6f / MPS2MPH;
                } else {
                    vel = this.getSpeed() / MPS2MPH;
                }
            }
        }
        return vel;
    }

    /**
     * @return  the current heading (direction, degrees from north)
     * @see  setMode()
     */
    public float getDirection() {
        float dir = 0f;
        if (this.mode == VEL_SOG_MPS  || this.mode == VEL_SOG_KPH
            || this.mode == VEL_SOG_MPH) {
            dir = this.dir;
        } else if (this.mode == VEL_ENU) {
            // compute ENU heading in degrees
            if (Math.abs(this.dy) <= 0.0001f) {
                // With dy within 0.0001 of zero the heading is due east or due west. A zero vector
                // reports north (0).
                if (this.dx > 0f) {
                    dir = 90f;
                } else if (this.dx < 0f) {
                    dir = 270f;
                } else {
                    dir = 0f;
                }
            } else {
                // atan gives -90..90 degrees. Adding 180 when dy < 0 covers south-facing headings,
                // and adding 360 maps north-west onto 270..360. For example, dx = -1 and dy = 1
                // gives -45 + 360 = 315.
                dir = (float)Geometry.toDegrees(Math.atan(this.dx/this.dy));
                if (this.dy < 0f) {
                    dir += 180f;
                } else if (dy > 0f && dx < 0f) {
                    dir += 360f;
                }
            }
        }
        return dir;
    }

    /**
     * @return  the Velocity represented as a String.
     * @see  getSpeed()
     * @see  getDirection()
     */
    public String toString() {
        StringBuffer text = new StringBuffer();
        text.append((int)this.getSpeed());
        text.append(VEL_NAME[this.mode]);
        text.append(", dir: ");
        text.append((int)this.getDirection());

        return text.toString();
    }


    /**
     * Populate this using the values from the specified XML Element.
     *
     * @param velElement  the XML Element containing the Velocity.
     *
     * @return true if the XML node was successfully parsed.
     * @see org.jaltetix.context.ConteXtML
     */
    public boolean fromXML(Element velElement) {
        boolean fromXML = false;
        if (velElement != null && velElement.getTagName().equals("velocity")) {
            String mode = velElement.getAttribute("mode");
            this.setMode(mode);
            
            // A missing attribute comes back as an empty string, which Float.valueOf rejects with
            // NumberFormatException. An unknown mode name keeps the previous mode.
            if (this.mode == this.VEL_SOG_MPS || this.mode == this.VEL_SOG_KPH
                    || this.mode == this.VEL_SOG_MPH) {
                this.vel = Float.valueOf(velElement.getAttribute("vel")).floatValue();
                this.dir = Float.valueOf(velElement.getAttribute("dir")).floatValue();
            }
            else {
                this.dx = Float.valueOf(velElement.getAttribute("dx")).floatValue();
                this.dy = Float.valueOf(velElement.getAttribute("dy")).floatValue();
                this.dz = Float.valueOf(velElement.getAttribute("dz")).floatValue();
            }

            fromXML = true;
        }
        return fromXML;
    }

    /**
     * @return the Velocity represented as an XML Element.
     * @see org.jaltetix.context.ConteXtML
     */
    public Element toXML(Document doc) {
        Element velElement = doc.createElement("velocity");

        velElement.setAttribute("mode", VEL_NAME[this.mode]);
        if (this.mode == this.VEL_SOG_MPS || this.mode == this.VEL_SOG_KPH
            || this.mode == this.VEL_SOG_MPH) {
            // 1 decimal places
            int speed = (int)(this.vel * 10f);
            int heading = (int)(this.dir * 10f);

            // The cast truncates toward zero, so 12.37 is written as 12.3 and -12.37 as -12.3.
            velElement.setAttribute("vel",
                                    String.valueOf((float)speed/10f));
            velElement.setAttribute("dir",
                                    String.valueOf((float)heading/10f));
        }
        else {
            // 1 decimal places
            int dx = (int)(this.dx * 10f);
            // The same one-decimal truncation as the speed-over-ground branch.
            int dy = (int)(this.dy * 10f);
            int dz = (int)(this.dz * 10f);
            
            velElement.setAttribute("dx", String.valueOf((float)dx/10f));
            velElement.setAttribute("dy", String.valueOf((float)dy/10f));
            velElement.setAttribute("dz", String.valueOf((float)dz/10f));
        }

        return velElement;
    }

    
}
