/*
 * Base for objects that carry a position, which stays -1 until setPosition is called.
 */
package DormeTo;

abstract class Positioned {
  protected int position = -1;

  public void setPosition(int position) {
    this.position = position;
  }
}
