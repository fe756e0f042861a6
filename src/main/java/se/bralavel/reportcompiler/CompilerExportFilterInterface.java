package se.bralavel.reportcompiler;

/**
 * compileFile uses compileWithNoExport and writes its output through AjReport rather than through
 * this filter.
 */
public interface CompilerExportFilterInterface {
	// Export using this class instance
	public void export(OpenOfficeCompiledDocuments doc) throws Exception;
}
