#!/bin/sh
# STAND-IN for the hosted mail server's account provisioning, which is not in the tree: the hosted
# edition runs <server home>/scripts/create_account.sh <domain> <site> <password> <first> <last> when
# it registers a customer (RemoteServiceBase.createEmailAccountForCustomer). It makes no mailbox: it
# records the account <site>@<domain> in accounts.txt next to it and succeeds.
echo "$(date -u '+%Y-%m-%d %H:%M:%S') created $2@$1 ($4 $5)" >> "$(dirname "$0")/accounts.txt"
