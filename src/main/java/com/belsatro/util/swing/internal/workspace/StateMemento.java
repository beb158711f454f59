package com.belsatro.util.swing.internal.workspace;

import java.io.Serializable;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

/**
 * Objects of this type represent a compact serialization of the state of
 * a {@link ViewManager}. 
 * 
 */
public interface StateMemento extends Serializable {

  public Map<String, String> toMap();

  /**
   * Throws when no XML document builder can be created.
   */
  public Node toDOM()
      throws ParserConfigurationException;
}
