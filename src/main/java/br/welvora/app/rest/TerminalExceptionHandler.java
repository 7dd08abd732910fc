/*
 * Handles REST client exceptions from the AndroidAnnotations REST layer. HTTP status errors from
 * the client or server are rethrown to the caller. Any other failure, such as a connection error,
 * becomes a short toast. The toast text depends on whether the device has an active internet
 * connection. The toast is posted through a main-looper handler, so it can be raised from
 * whichever thread the exception arrives on.
 */
package br.welvora.app.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.util.NetworkUtil;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public class TerminalExceptionHandler implements RestErrorHandler {

	@Override
	public void onRestClientExceptionThrown(NestedRuntimeException e) {
		
		//If errors of HttpServerError(Server errors with response) or HttpClientError
		if (e instanceof HttpServerErrorException
				|| e instanceof HttpClientErrorException) {
			throw e;
			
			//Otherwise the errors of connection for example.
		} else {
			
			// With no active connection the user sees terminal_exception; with a connection the
			// failure is reported as server_error.
			if(!networkUtil.hasActiveInternetConnection()){
				
				showErrorOnUi(R.string.terminal_exception);
			}
			else
				showErrorOnUi(R.string.server_error);
		}
		

	}

	/**
	 * This handler is bound to the main looper, so runnables posted from background request
	 * threads run on the UI thread, where the toast is built.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());
	Context rootContext;
	NetworkUtil networkUtil;

	public TerminalExceptionHandler(Context rootContext) {
		this.rootContext = rootContext;
		this.networkUtil = new NetworkUtil(this.rootContext);
	}

	private void showErrorOnUi(final int resourceId){
		handler_.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(rootContext,
						rootContext.getString(resourceId), Toast.LENGTH_SHORT)
						.show();
			}
		});
		
	}
}
