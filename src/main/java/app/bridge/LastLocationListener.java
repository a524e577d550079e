package app.bridge;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import k2.a0_2;
import k2.x_2;
import k2.z_2;

import x1.l0_2;
import x1.m0_2;
import x1.o0_2;
import x1.p0_2;
import x1.u0_2;

public final class LastLocationListener implements t2.d_2<Location> {
	public final LocationBridge bridge;

	@Override public final void a(t2.i_2<Location> task) {
		Location location = task.h();
		if (location == null) {
			// No last known location: register for a single high-accuracy update
			LocationRequest request = new LocationRequest();
			request.l = 100;
			request.m = 0L;
			if (!request.o) {
				request.n = (long) (0L / 6.0);
			}
			request.o = true;
			request.n = 0L;
			request.q = 1;
			Activity activity = bridge.activity;
			n2.a_2 client = new n2.a_2(activity);
			bridge.locationClient = client;
			n2.c_2 callback = bridge.locationCallback;
			Looper looper = Looper.myLooper();
			Object defaultValue = k2.q_2.w;
			x_2 emptyValue = z_2.m;
			a0_2 emptyList = a0_2.p;
			k2.q_2 internalRequest = new k2.q_2(request, emptyList, null, false, false, false, null, false, false, null, Long.MAX_VALUE);
			if (looper == null) {
				looper = Looper.myLooper();
				if (looper == null) {
					throw new IllegalStateException();
				}
			}
			String simpleName = n2.c_2.class.getSimpleName();
			y1.n_2.i(callback, "Listener must not be null");
			x1.h_2 holder = new x1.h_2<>(looper, callback, simpleName);
			n2.e_2 transport = new n2.e_2(client, holder);
			o.c_2 registerCall = new o.c_2(client, transport, holder, internalRequest);
			x1.l_2 registration = new x1.l_2<>();
			registration.a = registerCall;
			registration.b = transport;
			registration.c = holder;
			registration.d = 2436;
			x1.h_2.a_2 key = holder.c;
			y1.n_2.i(key, "Key must not be null");
			x1.h_2 registeredHolder = registration.c;
			int methodKey = registration.d;
			o0_2 registerMethod = new o0_2(registration, registeredHolder, methodKey);
			p0_2 unregisterMethod = new p0_2(registration, key);
			y1.n_2.i(registeredHolder.c, "Listener has already been released.");
			x1.d_2 apiManager = client.h;
			t2.j_2<Void> completion = new t2.j_2<>();
			apiManager.g(completion, methodKey, client);
			m0_2 listenerMethods = new m0_2(registerMethod, unregisterMethod);
			u0_2 registerTask = new u0_2(listenerMethods, completion);
			Handler handler = apiManager.n;
			int generation = apiManager.i.get();
			handler.sendMessage(handler.obtainMessage(8, new l0_2(registerTask, generation, client)));
		} else {
			LocationBridge.pushLocation(bridge, location);
		}
	}

	public LastLocationListener(LocationBridge bridge) {
		this.bridge = bridge;
	}
}
