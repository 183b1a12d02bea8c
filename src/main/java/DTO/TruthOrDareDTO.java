/*
 * Carries one truth-or-dare entry: its id, points, type, guide JSON and language.
 */
package DTO;

public class TruthOrDareDTO {
  public long Id;
  public int Given_Points;
  public String Type;
  public String Guide_Json;
  public String Lang;
}
