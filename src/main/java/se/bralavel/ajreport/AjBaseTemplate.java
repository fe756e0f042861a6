package se.bralavel.ajreport;

// Base of the named templates: fonts, tables, rows, columns and cells

public class AjBaseTemplate {
  private String name;

  public AjBaseTemplate(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
