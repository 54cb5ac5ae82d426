/*
 * Carries the rendered portrait PNG bytes to subscribers of the sticky post.
 */
package dk.velberel.nemfoto.portrait;

public class PortraitItemEvent {
  public byte[] imageData;

  public PortraitItemEvent(byte[] imageData) {
    this.imageData = imageData;
  }

  public byte[] getImageData() {
    return imageData;
  }
}
