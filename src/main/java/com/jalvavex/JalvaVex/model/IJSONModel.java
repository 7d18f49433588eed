/*
 * Contract for models filled from a JSON object; BaseEntity.instanceFromJSON creates one and then
 * calls update.
 */
package com.jalvavex.JalvaVex.model;

import com.jalvavex.JalvaVex.JalvaVex;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONObject;

public interface IJSONModel {
    public void update(JalvaVex app, JSONObject json) throws RequestException;
}
