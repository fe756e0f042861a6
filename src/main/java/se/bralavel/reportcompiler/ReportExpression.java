/*
 * Base class for evaluable expression nodes. Each keeps its evaluator and a start position, -1
 * unless set, and fetches the compiler and environment list from the evaluator on every call
 * rather than caching them. Subclasses implement evaluate to produce a ReportValue.
 */
package se.bralavel.reportcompiler;

abstract class ReportExpression {
  private CompilerExpressionEvaluator evaluator;
  private int startPos = -1;
  
  public ReportExpression(CompilerExpressionEvaluator evaluator, int startPos) {
    this.evaluator = evaluator;
    this.startPos = startPos;
  }
  
  public CompilerExpressionEvaluator getEvaluator() {
    return evaluator;
  }
  
  public ReportCompiler getCompiler() {
    return evaluator.getCompiler();
  }
  
  public CompilerEnvironmentList getEnvList() {
    return evaluator.getEnvList();
  }
    
  public void setStartPos(int i) {
  	startPos = i;
  }
  public int getStartPos() {
  	return startPos;
  }
  abstract ReportValue evaluate() throws Exception;
}
