package com.vellelia.yigo.mid.base;

import java.util.HashMap;
import java.util.Map;

import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.standin.DBManager;
import com.vellelia.yigo.standin.Env;
import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the platform: a call's context. A child context shares its parent's connection
 * and transaction; the top context opens the connection, and whoever made it commits or rolls it
 * back and closes it.
 */
public class DefaultContext implements IServiceContext {
	private final DefaultContext parent;
	private final MidVE ve;
	private DBManager dbManager;
	private Document document;
	private String formKey;
	private final Map<String, Object> paras = new HashMap<>();

	public DefaultContext(DefaultContext parent) {
		this.parent = parent;
		this.ve = parent.getVE();
	}

	public DefaultContext(MidVE ve) {
		this.parent = null;
		this.ve = ve;
	}

	public DefaultContext getParentContext() {
		return parent;
	}

	public MidVE getVE() {
		return ve;
	}

	public IDBManager getDBManager() {
		if (parent != null) return parent.getDBManager();
		if (dbManager == null) dbManager = Platform.get().openDBManager();
		return dbManager;
	}

	public Document getDocument() {
		if (document == null && parent != null) return parent.getDocument();
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public String getFormKey() {
		if (formKey == null && parent != null) return parent.getFormKey();
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public Object getPara(String key) {
		if (!paras.containsKey(key) && parent != null) return parent.getPara(key);
		return paras.get(key);
	}

	public void setPara(String key, Object value) {
		paras.put(key, value);
	}

	public Long applyNewOID() throws Throwable {
		return ((DBManager) getDBManager()).applyNewOID();
	}

	public long getUserID() {
		return Platform.get().getOperatorID();
	}

	public Env getEnv() {
		return Platform.get().getEnv();
	}

	public void commit() throws Throwable {
		getDBManager().commit();
	}

	public void rollback() throws Throwable {
		getDBManager().rollback();
	}

	/** Closes the connection this (top) context opened. */
	public void close() {
		if (dbManager != null) {
			dbManager.close();
			dbManager = null;
		}
	}
}
