package com.belsatro.util.swing.internal.workspace;

/**
 * Instances of this class identify a view. Views are identified by a content ID and a
 * unique number within this content ID. For instance there may be the view
 * ids <code>(tree,1)</code>, <code>(tree,2)</code> and <code>(console,1)</code>.
 * 
 */
public class ViewID {

  private final String contentID;

  private final int instanceNumber;

  public ViewID(final String contentID, final int instanceNumber) {
    this.contentID = contentID;
    this.instanceNumber = instanceNumber;
  }

  public ViewID(final String id) {
    // The last colon splits the ID, so content IDs may contain colons; "a:b:2" gives content
    // "a:b", instance 2.
    final int idx = id.lastIndexOf(':');
    // A missing colon or a leading colon is rejected; a non-numeric suffix throws
    // NumberFormatException.
    if (idx <= 0) {
      throw new IllegalArgumentException("The view id '" + id + "' has an invalid format");
    }
    contentID = id.substring(0, idx);
    instanceNumber = Integer.parseInt(id.substring(idx + 1));
  }

  public String getContentID() {
    return contentID;
  }

  public int getInstanceNumber() {
    return instanceNumber;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Throws NullPointerException on a null content ID, even though equals accepts null.
    return contentID.hashCode() + prime * instanceNumber;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) { return true; }
    if (obj == null) { return false; }
    if (getClass() != obj.getClass()) { return false; }
    final ViewID other = (ViewID) obj;
    if (contentID == null) {
      if (other.contentID != null) { return false; }
    }
    else if (!contentID.equals(other.contentID)) {
      return false;
    }
    if (instanceNumber != other.instanceNumber) { return false; }
    return true;
  }

  @Override
  public String toString() {
    // Output has the same format the String constructor parses.
    return contentID + ":" + instanceNumber;
  }

}
