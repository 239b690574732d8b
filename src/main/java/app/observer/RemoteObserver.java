/*
 * Declares how to send a request to a remote client with three counts, a package name, a Bundle
 * and a callback. It also declares setters for listeners, config, a running flag and a state. The
 * default addListener overloads let one method name send an OperationHolder to setConfig and a
 * StateListener to setTimeLeft.
 */
package app.observer;

import android.os.Bundle;

import app.backup.media.load.OperationHolder;

import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;

public interface RemoteObserver {
    void reset();
    void sendRequest(Counts counts, String packageName, Bundle bundle, IRemoteClientCallback callback);
    void addListener(MessageListener listener);
    void setConfig(OperationHolder config);
    void setRunning(boolean running);
    void setState(int state);
    void setTimeLeft(StateListener listener);

    /**
     * The screens hand their operation, message listener and state listener in through one name.
     */
    default void addListener(OperationHolder config) {
        setConfig(config);
    }

    default void addListener(StateListener listener) {
        setTimeLeft(listener);
    }

    /**
     * Three public ints handed to sendRequest; the getters return the fields unchanged.
     */
    class Counts {
        public int first, second, third;

        public Counts(int firstVal, int secondVal, int thirdVal) {
            this.first = firstVal;
            this.second = secondVal;
            this.third = thirdVal;
        }

        public int getSecond() {
            return this.second;
        }

        public int getThird() {
            return this.third;
        }

        public int getFirst() {
            return this.first;
        }
    }
}
