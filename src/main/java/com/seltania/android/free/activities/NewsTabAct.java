/*
 * Declares a MarketTabAct subclass that adds nothing; all behaviour is inherited.
 */
package com.seltania.android.free.activities;

public class NewsTabAct extends MarketTabAct
{
    
}
