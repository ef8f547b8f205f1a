/*
 * Log4j appender with a public no-argument constructor whose every Appender call is forwarded to
 * the shared DiagnosticsAppender singleton, so events logged through it land in the buffer the
 * diagnostics dialog reads.
 */
package ca.cyrovio.bluejay.gui.util;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class DiagnosticsAppenderInstantiator implements Appender {
	
	/**
	 * Static and reassigned by each constructor call, but getInstance returns the same object
	 * every time, so all instances share one target.
	 */
	private static DiagnosticsAppender dAppender = null;

	/**
	 * The first construction also creates the singleton with its pattern layout and byte buffer.
	 */
	public DiagnosticsAppenderInstantiator() {
		dAppender = DiagnosticsAppender.getInstance();
	}

	@Override
	public void addFilter(Filter filter) {
		dAppender.addFilter(filter);
	}

	@Override
	public Filter getFilter() {
		return dAppender.getFilter();
	}

	@Override
	public void clearFilters() {
		dAppender.clearFilters();
	}

	@Override
	public void close() {
		// Closes the shared appender for every instance.
		dAppender.close();
	}

	@Override
	public void doAppend(LoggingEvent event) {
		dAppender.doAppend(event);
	}

	@Override
	public String getName() {
		return dAppender.getName();
	}

	@Override
	public void setErrorHandler(ErrorHandler handler) {
		dAppender.setErrorHandler(handler);
	}

	@Override
	public ErrorHandler getErrorHandler() {
		return dAppender.getErrorHandler();
	}

	@Override
	public void setLayout(Layout layout) {
		// Replaces the pattern layout getInstance installed.
		dAppender.setLayout(layout);
	}

	@Override
	public Layout getLayout() {
		return dAppender.getLayout();
	}

	@Override
	public void setName(String name) {
		dAppender.setName(name);
	}

	@Override
	public boolean requiresLayout() {
		return dAppender.requiresLayout();
	}
}
