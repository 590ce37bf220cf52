/*
 * Keeps one process-wide record of the current identifier and of whether a transaction is open,
 * and forwards begin, cancel, commit and end calls to the remote proxy held by RMICache. The
 * pending flag enforces the call order: begin must come before cancel, commitTransactionNoUnlock
 * or end, and a second begin cancels the open transaction and then throws.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.errors.AdeException;
import com.zalmelin.proxy.ListLockable;
import com.zalmelin.proxy.RMIProxy;
import com.zalmelin.server.Identifier;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * transaction manager used to check the transaction state and allow locking events
 */
public final class TransactionManager {
    private static TransactionManager instance;
    private boolean isTransaction = false;
    private Identifier id;

    private TransactionManager() {
    }

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized TransactionManager getInstance() {
        if (null == instance) {
            instance = new TransactionManager();
        }
        return instance;
    }

    public Identifier getId() {
        return id;
    }

    public void setId(final Identifier newId) {
        // Setting the first identifier, or switching to a different one, clears the pending flag
        // without any proxy call.
        if (null == id || !id.equals(newId)) {
            isTransaction = false;
        }
        id = newId;
    }

    private static RMIProxy getProxy() {
        return RMICache.getInstance().getProxy();
    }

    public boolean isTransactionPending() {
        return isTransaction;
    }

    public void beginTransaction() throws RemoteException {
        // A nested begin is refused: the open transaction is cancelled first, leaving none
        // pending, and then a RuntimeException is thrown.
        if (isTransactionPending()) {
            cancelTransaction();
            throw new RuntimeException("Transaction allready started");
        }
        getProxy().beginTransaction();
        setTransactionPending(true);
    }

    public boolean beginTransaction(final ListLockable ll) throws RemoteException {
        if (isTransactionPending()) {
            cancelTransaction();
            throw new RuntimeException("Transaction allready started");
        }
        if (null != ll) {
            // With a lockable list, the list opens the transaction itself and the flag is set only
            // if it reports success; on failure false is returned and nothing is pending.
            final boolean res = ll.beginTransaction();
            if (res) {
                setTransactionPending(true);
            }
            return res;
        }

        getProxy().beginTransaction();
        setTransactionPending(true);
        return true;
    }

    public void cancelTransaction() throws RemoteException {
        if (!isTransactionPending()) {
            throw new RuntimeException("Invalid cancelTransaction. No transaction is started");
        }
        getProxy().cancelTransaction();
        setTransactionPending(false);
    }

    public void commitTransactionNoUnlock() throws RemoteException, SQLException, AdeException {
        if (!isTransactionPending()) {
            throw new RuntimeException("Invalid commitTransaction. No transaction is started");
        }
        // The flag stays set, so further commits, and a later endTransaction or cancelTransaction,
        // are still accepted.
        getProxy().commitTransaction();
    }

    public void endTransaction() throws RemoteException, SQLException, AdeException {
        if (!isTransactionPending()) {
            throw new RuntimeException("Invalid endTransaction. No transaction is started");
        }
        getProxy().endTransaction();
        setTransactionPending(false);
    }

    private void setTransactionPending(final boolean isTransaction2) {
        isTransaction = isTransaction2;
    }
}
