package com.zalranix.gohelper

interface um<R> : qm<R> {

    interface a<R>

    /**
     * b combines a with tm; a itself declares no members.
     */
    interface b<R> : a<R>, tm<R>

}
